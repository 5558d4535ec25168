// Small stand-in for the bundled appcompat menu item invoker.
package unnamed;

import android.view.MenuItem;

public interface ItemInvoker {
	/** Runs the item; true if it was handled. */
	boolean invokeItem(MenuItem item);
}
