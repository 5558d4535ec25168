// Stand-in for the bundled HTTP client's URL parser (OkHttp internals): absolute http/https URLs only.
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UrlBuilder {
	private String url;
	private String host;

	/**
	 * The base is ignored, so a relative input throws; OkHttp resolves it against the base.
	 */
	public UrlBuilder parse(ParsedUrl base, String input) {
		if (!StringUtil.startsWith(input, "http:", true) && !StringUtil.startsWith(input, "https:", true)) {
			throw new IllegalArgumentException("Expected URL scheme 'http' or 'https'");
		}
		try {
			host = new URL(input).getHost().toLowerCase(Locale.ROOT);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		url = input;
		return this;
	}

	public ParsedUrl build() {
		return new ParsedUrl(url, host);
	}
}
