package unnamed;

/** Stand-in for a media-player library's assertion helper; only what the activity calls. */
public final class Assertions {
	public static void checkState(boolean expression) {
		if (!expression) throw new IllegalStateException();
	}
}
