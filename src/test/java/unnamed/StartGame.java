package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the game, runs -Dframes frames (default 30), then for each
 * key of -Dkeys (space-separated names, e.g. "DPAD_DOWN DPAD_CENTER DPAD_UP:20"; ":n" holds it n frames)
 * presses it and runs -Dframes again; "@x,y" touches the screen at view pixel (x, y) instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void play() {
		// Integer.getInteger gives 30 when -Dframes is unset or not a number.
		int frames = Integer.getInteger("frames", 30);
		Phone phone = Phone.start().frames(frames);
		// An empty -Dkeys splits into one empty string, which is skipped below.
		for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
			if (key.isEmpty()) continue;
			System.out.println("> " + key);
			// "DPAD_UP:20" gives hold[0] "DPAD_UP" and hold[1] "20".
			String[] hold = key.split(":");
			// "@" is checked first, so a touch is never taken as a held key.
			if (key.startsWith("@")) {
				String[] at = key.substring(1).split(",");
				phone.tap(Integer.parseInt(at[0]), Integer.parseInt(at[1])).frames(frames);
			} else if (hold.length > 1) phone.hold(hold[0], Integer.parseInt(hold[1])).frames(frames);
			else phone.press(key).frames(frames);
		}
	}
}
