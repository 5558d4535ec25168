// Small stand-in for the bundled appcompat showable list menu interface.
package unnamed;

public interface ShowablePopup {
	void show();

	void dismiss();

	boolean isShowing();
}
