// Stand-in for the bundled HTTP client's duration check (OkHttp internals): seconds to whole milliseconds.
package unnamed;

public class HttpUtil {
	public static int checkTimeout(long seconds) {
		if (seconds < 0L) {
			throw new IllegalArgumentException("timeout < 0");
		}
		if (seconds > Integer.MAX_VALUE / 1000L) {
			throw new IllegalArgumentException("timeout too large.");
		}
		return (int) (seconds * 1000L);
	}
}
