// Small stand-in for the bundled appcompat action menu item view: the item, its invoker and its popup callback.
package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import unnamed.ItemInvoker;
import unnamed.PopupCallback;

public class ActionMenuItemView extends View {
	/** The menu item shown. */
	public MenuItem h;
	/** Runs the item when it is picked. */
	public ItemInvoker k;
	/** Finds the popup the item opens. */
	public PopupCallback m;

	public ActionMenuItemView(Context context) {
		super(context);
	}
}
