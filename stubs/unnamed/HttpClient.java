// Stand-in for the bundled HTTP client (OkHttp internals): keeps the connect and read timeouts (HttpURLConnection has no write timeout) and owns one dispatcher.
package unnamed;

public class HttpClient {
	public final RequestDispatcher dispatcher = new RequestDispatcher();
	public final int connectTimeout;
	public final int readTimeout;

	public HttpClient(HttpClientBuilder builder) {
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
	}
}
