package unnamed;

import android.view.WindowInsetsController;

/** API 30+: hidden system bars come back only for a moment on a swipe. */
public abstract class InsetsHelper {
	public static void applyInsets(WindowInsetsController controller) {
		// Call only on API 30 or later, where this controller exists.
		controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}
}
