// Small stand-in for the bundled appcompat menu popup helper: holds the popup it manages.
package unnamed;

public class PopupHelper {
	public final ShowablePopup popup;

	public PopupHelper(ShowablePopup popup) {
		this.popup = popup;
	}

	public ShowablePopup getPopup() {
		return this.popup;
	}
}
