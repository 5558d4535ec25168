package unnamed;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.syvelor.androidx.elsfree.AJ0017Trial;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the game as a phone would, under Robolectric: builds the activity, drives the renderer with
 * the GPU stand-in on a landscape surface, presses keys by name, and prints a line whenever what a
 * player would see changes. Call from a test running with RobolectricTestRunner.
 */
public final class Phone {
	public final AJ0017Trial activity;
	/** What the last frame drew with glDrawTexfOES: {texture id, crop u, v, w, h} (see GpuStandIn). */
	public final List<int[]> drawn = new ArrayList<>();
	public final GL10 gl = GpuStandIn.create(drawn);
	/** Every line printed so far. */
	public final List<String> seen = new ArrayList<>();

	private Phone(AJ0017Trial activity) {
		this.activity = activity;
	}

	/** Starts the app with 4 GB free on the files folder, creates a 854x480 surface and runs one frame. */
	public static Phone start() {
		// 1 << 20 blocks of 4096 bytes make 4 GB, well above the 100 MB below which the data is
		// not unpacked.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
		// setup() runs create, start and resume, as a launch would.
		Phone phone = new Phone(Robolectric.buildActivity(AJ0017Trial.class).setup().get());
		phone.report();
		// The surface must exist before the first frame; 854x480 keeps it landscape.
		phone.activity.renderer.onSurfaceCreated(phone.gl, null);
		phone.activity.renderer.onSurfaceChanged(phone.gl, 854, 480);
		phone.frames(1);
		return phone;
	}

	/** Draws n frames. */
	public Phone frames(int n) {
		for (int i = 0; i < n; i++) {
			// Frames run on the test thread, so the game state can be read between frames without
			// locking.
			activity.renderer.onDrawFrame(gl);
			report();
		}
		return this;
	}

	/** Draws frames in real time (10 ms apart; message windows and steps run on the clock) until the condition holds, at most 20 s. */
	public Phone until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// 20 s of wall time, measured as real time because the game's clock is also real time.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + screen());
			frames(1);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return this;
	}

	/** Prints what the player sees if it changed since the last line. */
	public void report() {
		String now = screen();
		// Only screens that differ from the last one printed are recorded, so long waits print a
		// single line.
		if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
			seen.add(now);
			System.out.println(now);
		}
	}

	/** Presses a key named as in KeyEvent without "KEYCODE_" (DPAD_UP, DPAD_CENTER, BUTTON_A, ...), draws a frame, releases it, draws a frame. */
	public Phone press(String key) {
		// One frame with the key down, then one after its release.
		return hold(key, 1).frames(1);
	}

	/** Holds a key down for n frames, then releases it. */
	public Phone hold(String key, int n) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
		// Unknown names map to KEYCODE_UNKNOWN; without this check a typo would send that code
		// instead of failing.
		if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + key);
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(n);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		return this;
	}

	/** Touches view pixel (x, y) for one frame, then lifts the finger and draws a frame, as a finger on the screen does. */
	public Phone tap(int x, int y) {
		return touch(android.view.MotionEvent.ACTION_DOWN, x, y).touch(android.view.MotionEvent.ACTION_UP, x, y);
	}

	/** Sends a touch of MotionEvent action (ACTION_DOWN, ACTION_UP, ...) at view pixel (x, y), then draws a frame. */
	public Phone touch(int action, int x, int y) {
		// The game view is the first child of the content view.
		android.view.View view = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
		return frames(1);
	}

	/** What the player sees: scene, map and leader position, battle phase, gold, party HP, message text. */
	public static String screen() {
		StringBuilder s = new StringBuilder("scene " + GameSave.scene);
		// No leader before a game is loaded, so the position is left out.
		PlayerCharacter leader = GameSave.slots[0];
		s.append(" | map ").append(GameSave.mapId);
		if (leader != null) s.append(" at ").append(leader.tileX).append(',').append(leader.tileY);
		if (GameSave.scene == 21) s.append(" | battle phase ").append(Game.battlePhase);
		s.append(" | gold ").append(GameSave.gold).append(" | hp");
		// At most four members are shown, whatever partyCount says.
		for (int i = 0; i < GameSave.partyCount && i < 4; i++) {
			if (GameSave.slots[i] != null) s.append(' ').append(GameSave.slots[i].hp);
		}
		// Message text is shown only in scene 5.
		String text = GameSave.bridge == null || GameSave.scene != 5 ? null : GameSave.bridge.text;
		// Only the text before its end mark (byte 126) is laid out and shown.
		if (text != null && text.indexOf('~') >= 0) text = text.substring(0, text.indexOf('~'));
		if (text != null && !text.isEmpty()) s.append(" | \"").append(text.replace('\n', '/')).append('"');
		return s.toString();
	}
}
