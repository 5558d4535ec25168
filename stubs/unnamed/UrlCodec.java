// Stand-in for the bundled HTTP client's percent-encoder (OkHttp internals); mask bits 1/2 = default pos/limit.
package unnamed;

import java.nio.charset.StandardCharsets;

public class UrlCodec {
	public static String canonicalize(String in, int pos, int limit, String encodeSet, int mask) {
		if ((mask & 1) != 0) {
			pos = 0;
		}
		if ((mask & 2) != 0) {
			limit = in.length();
		}
		StringBuilder out = new StringBuilder();
		for (int i = pos; i < limit; ) {
			int c = in.codePointAt(i);
			int n = Character.charCount(c);
			if (c < 0x20 || c >= 0x7f || c == '%' || c == '+' || encodeSet.indexOf(c) >= 0) {
				for (byte b : in.substring(i, i + n).getBytes(StandardCharsets.UTF_8)) {
					out.append('%').append("0123456789ABCDEF".charAt((b >> 4) & 15)).append("0123456789ABCDEF".charAt(b & 15));
				}
			} else {
				out.appendCodePoint(c);
			}
			i += n;
		}
		return out.toString();
	}
}
