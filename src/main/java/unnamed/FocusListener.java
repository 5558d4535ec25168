package unnamed;

import android.view.View;

/** Takes the focus back to the game view, so that key events keep reaching it. */
public class FocusListener implements View.OnFocusChangeListener {
	public final GameView view;

	public FocusListener(GameView view) {
		this.view = view;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on losing focus; gaining it needs nothing.
		if (!hasFocus) view.requestFocus();
	}
}
