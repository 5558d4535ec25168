package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The activity's GL view; GameRenderer2 draws into it. A touch on one of the eight on-screen buttons
 * (GameRenderer.spriteRects rows of the screen mode: {x, y, w, h, key code, u, v} in layout units) is
 * pressed and released like its key in onKeyDown/onKeyUp; buttons 0 to 5 are shown while a finger holds
 * them.
 */
public class GameView extends GLSurfaceView {
	/**
	 * The key bit of each button row, as onKeyDown sets it: up, down, left, right, A (97), B (96),
	 * R1, R2.
	 */
	static final int[] keyBits = {1, 2, 4, 8, 32, 16, 64, 128};
	/** The buttons the touches hold now, bit i for row i. */
	private int touched;

	public GameView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int now = 0;
		for (int p = 0; p < event.getPointerCount(); ++p) {
			// The pointer going up is still reported in this event, so it is counted as released.
			boolean lifted = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && p == event.getActionIndex();
			// CANCEL releases every button.
			if (action != MotionEvent.ACTION_CANCEL && !lifted) now |= buttonAt(event.getX(p), event.getY(p));
		}
		// Each screen mode has eight consecutive spriteRects rows: mode 2 uses rows 16..23.
		int base = GameSave.screenMode << 3;
		for (int i = 0; i < 8; ++i) {
			int bit = 1 << i;
			// Only a newly pressed button sets pendingInput. If several press in one event, the
			// highest row wins.
			if ((now & ~touched & bit) != 0) {
				GameSave.pendingInput = GameRenderer.spriteRects[base + i][4];
				GameSave.inputBits |= keyBits[i];
				GameSave.inputLocked = true;
			} else if ((touched & ~now & bit) != 0) {
				GameSave.inputBits &= ~keyBits[i];
			}
			// GameRenderer2 draws button slots 0 to 5 that are not -1, from the one image of each button.
			if (i < 6) GameRenderer.buttonStates[i] = (now & bit) != 0 ? 0 : -1;
		}
		// The lock clears only once no key bit is held, whether by touch or by a key.
		if (GameSave.inputBits == 0) GameSave.inputLocked = false;
		touched = now;
		return true;
	}

	/**
	 * The bit of the button under view pixel (x, y), 0 if none. The top layer draws layout unit u
	 * at pixel u * scaleFactor / 1000 + screenOffsetX, lowered by half the spare height when
	 * GameSave.drawTopLayer centres it.
	 */
	private static int buttonAt(float x, float y) {
		// For example, a screen height of 600 lowers the layout by 60 px.
		int top = GameSave.settings[7] == 1 && GameSave.screenMode == 2 && GameSave.screenHeight > 480 ? (GameSave.screenHeight - 480) / 2 : 0;
		// With scaleFactor 2000 and no offset, pixel 100 maps to layout unit 50.
		float ux = (x - GameRenderer.screenOffsetX) * 1000f / GameSave.scaleFactor;
		float uy = (y - top) * 1000f / GameSave.scaleFactor;
		int base = GameSave.screenMode << 3;
		for (int i = 0; i < 8; ++i) {
			int[] r = GameRenderer.spriteRects[base + i];
			// The rectangles are half-open, and the first matching row wins where two overlap.
			if (ux >= r[0] && ux < r[0] + r[2] && uy >= r[1] && uy < r[1] + r[3]) return 1 << i;
		}
		return 0;
	}
}
