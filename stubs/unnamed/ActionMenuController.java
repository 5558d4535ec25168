// Small stand-in for the bundled appcompat action menu presenter: opens and hides the overflow popup.
package unnamed;

public class ActionMenuController {
	public PopupHelper actionButtonPopup;
	public PopupHelper overflowPopup;
	/** Non-null while an overflow open is posted but not yet shown. */
	public Runnable pendingOpenRunnable;

	public boolean showOverflowMenu() {
		if (this.overflowPopup == null || this.pendingOpenRunnable != null || this.overflowPopup.getPopup().isShowing()) {
			return false;
		}
		this.overflowPopup.getPopup().show();
		return true;
	}

	public boolean hideOverflowMenu() {
		if (this.pendingOpenRunnable != null) {
			this.pendingOpenRunnable = null;
			return true;
		}
		if (this.overflowPopup != null && this.overflowPopup.getPopup().isShowing()) {
			this.overflowPopup.getPopup().dismiss();
			return true;
		}
		return false;
	}
}
