// Small stand-in for the bundled appcompat overflow menu button: the view and the controller owning its menu.
package unnamed;

import android.content.Context;
import android.view.View;

public class OverflowButton extends View {
	public ActionMenuController presenter;

	public OverflowButton(Context context) {
		super(context);
	}
}
