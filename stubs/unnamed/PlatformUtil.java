// Stand-in for the bundled HTTP client's platform helper (OkHttp internals): no leak stack traces are kept.
package unnamed;

public class PlatformUtil {
	public static final PlatformUtil instance = new PlatformUtil();

	public Object captureStackTrace() {
		return null;
	}
}
