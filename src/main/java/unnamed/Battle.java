package unnamed;

import android.media.MediaPlayer;

/** The BGM player: levels[0]/[1] are the BGM and sound volume steps (settings[0]/[1], 0..7). */
public final class Battle {
	public static final int[] levels = new int[2];
	public static boolean musicOn;
	public static MediaPlayer player;
	public static String source;
	public static int mode;

	/** Restarts the BGM that onPause released (comes with the player, later). */
	public static void resume() {
	}
}
