// Stand-in for the bundled HTTP client's call (OkHttp internals): one request on one client, run once.
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class HttpCall {
	public final HttpClient client;
	public final HttpRequest request;
	public final AtomicBoolean executed = new AtomicBoolean();
	public Object callStackTrace;

	public HttpCall(HttpClient client, HttpRequest request) {
		this.client = client;
		this.request = request;
	}
}
