// Stand-in for the bundled HTTP client's request builder (OkHttp internals); a null header value is dropped.
package unnamed;

import java.util.LinkedHashMap;

public class RequestBuilder {
	public ParsedUrl url;
	public String method = "GET";
	public FormData body;
	public final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

	public RequestBuilder header(String name, String value) {
		headers.remove(name);
		if (value != null) {
			headers.put(name, value);
		}
		return this;
	}

	/**
	 * No method and body check; OkHttp rejects a body on GET and a POST without one.
	 */
	public RequestBuilder method(String method, FormData body) {
		this.method = method;
		this.body = body;
		return this;
	}

	public HttpRequest build() {
		return new HttpRequest(url, method, headers, body);
	}
}
