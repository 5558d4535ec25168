// Small stand-in for the bundled appcompat action button popup callback: reaches the menu controller.
package unnamed;

public class ActionPopupCallback extends PopupCallback {
	public final ActionMenuController presenter;

	public ActionPopupCallback(ActionMenuController presenter) {
		this.presenter = presenter;
	}
}
