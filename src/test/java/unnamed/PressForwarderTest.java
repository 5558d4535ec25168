/*
 * Builds a view tree with a 100x100 action item at the top left and a two-row DropDownList 200 px
 * below it, then wires the item so that acting on it shows a ListPopup over that list.
 * PressForwarder on the item must let the first press through and take over once the finger drags
 * out, opening the popup. It then passes the moves on to the list and stops forwarding when the
 * finger lifts, clicking the row under it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import androidx.appcompat.view.menu.ActionMenuItemView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PressForwarderTest {
	@Test
	public void dragIsForwardedToShowingPopup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		ActionMenuItemView item = new ActionMenuItemView(activity);
		root.addView(item, new FrameLayout.LayoutParams(100, 100));
		DropDownList list = new DropDownList(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 200);
		lp.topMargin = 200;
		root.addView(list, lp);
		activity.setContentView(root);
		// Running the main looper's pending work lays out both views before any touch is sent.
		shadowOf(Looper.getMainLooper()).idle();

		ListPopup popup = new ListPopup(list);
		ActionMenuController controller = new ActionMenuController();
		controller.actionButtonPopup = new PopupHelper(popup);
		item.m = new ActionPopupCallback(controller);
		item.k = menuItem -> {
			popup.show();
			return true;
		};
		// A one-slot array lets the listener lambda record the clicked position; -1 means no click
		// yet.
		int[] clicked = {-1};
		list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

		PressForwarder forwarder = new PressForwarder(item);
		assertFalse(forwarder.onTouch(item, event(MotionEvent.ACTION_DOWN, 50, 50)));
		// Dragging out of the item opens the popup and starts forwarding.
		assertTrue(forwarder.onTouch(item, event(MotionEvent.ACTION_MOVE, 50, 210)));
		assertTrue(popup.isShowing());
		// 210 in the item is 10 in the list: its first row is pressed, then clicked on release.
		assertTrue(forwarder.onTouch(item, event(MotionEvent.ACTION_MOVE, 50, 210)));
		assertTrue(forwarder.onTouch(item, event(MotionEvent.ACTION_UP, 50, 210)));
		assertEquals(0, clicked[0]);
		assertFalse(forwarder.forwarding);
	}

	/**
	 * Down time and event time are both now, with no meta state.
	 */
	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
