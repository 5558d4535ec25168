// Stand-in for the bundled HTTP client's request (OkHttp internals): URL, method, headers and body.
package unnamed;

import java.util.Map;

public class HttpRequest {
	public final ParsedUrl url;
	public final String method;
	public final Map<String, String> headers;
	public final FormData body;

	public HttpRequest(ParsedUrl url, String method, Map<String, String> headers, FormData body) {
		this.url = url;
		this.method = method;
		this.headers = headers;
		this.body = body;
	}
}
