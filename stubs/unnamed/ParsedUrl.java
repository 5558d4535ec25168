// Stand-in for the bundled HTTP client's parsed URL (OkHttp internals): the URL text and its lower-case host.
package unnamed;

public class ParsedUrl {
	public final String url;
	public final String host;

	public ParsedUrl(String url, String host) {
		this.url = url;
		this.host = host;
	}
}
