// Small stand-in for the bundled appcompat list popup window: a shown flag and its drop-down list (no window of its own).
package unnamed;

public class ListPopup implements ShowablePopup {
	public final DropDownList listView;
	public boolean showing;

	public ListPopup(DropDownList listView) {
		this.listView = listView;
	}

	@Override
	public void show() {
		this.showing = true;
	}

	@Override
	public void dismiss() {
		this.showing = false;
	}

	@Override
	public boolean isShowing() {
		return this.showing;
	}

	public DropDownList getListView() {
		return this.listView;
	}
}
