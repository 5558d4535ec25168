// Small stand-in for the bundled appcompat drop-down list view: follows a forwarded drag across its items.
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DropDownList extends ListView {
	public View pressedChild;

	public DropDownList(Context context) {
		super(context);
	}

	/** Presses the item under the pointer and clicks it on UP; true while the list keeps taking the drag. */
	public boolean onForwardedEvent(MotionEvent event, int pointerId) {
		int action = event.getActionMasked();
		boolean handled = action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP;
		View child = null;
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			int index = event.findPointerIndex(pointerId);
			int position = index < 0 ? INVALID_POSITION : pointToPosition((int) event.getX(index), (int) event.getY(index));
			if (index < 0) {
				handled = false;
			} else if (position != INVALID_POSITION) {
				child = getChildAt(position - getFirstVisiblePosition());
				handled = true;
				if (action == MotionEvent.ACTION_UP) {
					performItemClick(child, position, getItemIdAtPosition(position));
				}
			}
		}
		if (this.pressedChild != null && this.pressedChild != child) {
			this.pressedChild.setPressed(false);
		}
		this.pressedChild = handled ? child : null;
		if (this.pressedChild != null) {
			this.pressedChild.setPressed(true);
		}
		return handled;
	}
}
