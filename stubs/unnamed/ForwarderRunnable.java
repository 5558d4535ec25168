// Small stand-in for the bundled appcompat forwarding listener's timeout runnables (0 tap, 1 long press).
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ForwarderRunnable implements Runnable {
	public final PressForwarder forwarder;
	public final int kind;

	public ForwarderRunnable(PressForwarder forwarder, int kind) {
		this.forwarder = forwarder;
		this.kind = kind;
	}

	@Override
	public void run() {
		View view = this.forwarder.view;
		if (this.kind == 0) {
			ViewParent parent = view.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return;
		}
		this.forwarder.cancelPending();
		if (!view.isEnabled() || view.isLongClickable() || !this.forwarder.onForwardingStarted()) {
			return;
		}
		view.getParent().requestDisallowInterceptTouchEvent(true);
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		view.onTouchEvent(cancel);
		cancel.recycle();
		this.forwarder.forwarding = true;
	}
}
