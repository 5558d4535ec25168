// Stand-in for the bundled HTTP client (OkHttp internals): keeps the timeouts and owns one dispatcher.
package unnamed;

public class HttpClient {
	public final RequestDispatcher dispatcher = new RequestDispatcher();
	public final int connectTimeout;
	public final int readTimeout;
	public final int writeTimeout;

	public HttpClient(HttpClientBuilder builder) {
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
		writeTimeout = builder.writeTimeout;
	}
}
