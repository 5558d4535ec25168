// Stand-in for the bundled HTTP client's builder (OkHttp internals): holds the three timeouts in ms.
package unnamed;

public class HttpClientBuilder {
	public int connectTimeout = 10000;
	public int readTimeout = 10000;
	public int writeTimeout = 10000;
}
