// Stand-in for the bundled HTTP client's error helper (Kotlin stdlib check failure).
package unnamed;

public class Errors {
	public static void illegalState(String message) {
		throw new IllegalStateException(message);
	}
}
