// Small stand-in for the bundled appcompat action menu presenter: opens and hides the overflow popup.
package unnamed;

public class ActionMenuController {
	public PopupHelper actionButtonPopup;
	public PopupHelper overflowPopup;
	/** An overflow open not yet shown (read by PressForwarder); the stand-in shows at once, so none. */
	public Runnable pendingOpenRunnable;

	public boolean showOverflowMenu() {
		if (this.overflowPopup == null || this.overflowPopup.getPopup().isShowing()) {
			return false;
		}
		this.overflowPopup.getPopup().show();
		return true;
	}

	public boolean hideOverflowMenu() {
		if (this.overflowPopup != null && this.overflowPopup.getPopup().isShowing()) {
			this.overflowPopup.getPopup().dismiss();
			return true;
		}
		return false;
	}
}
