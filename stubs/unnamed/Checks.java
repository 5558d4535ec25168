// Small stand-in for the bundled media library's assertions: fail reports an impossible argument.
package unnamed;

public final class Checks {
	public static void fail() {
		throw new IllegalArgumentException();
	}
}
