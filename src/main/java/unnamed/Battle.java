package unnamed;

import android.media.MediaPlayer;

import java.io.File;

/**
 * The music: BGM track n plays sound/bgm&lt;n&gt;.wav on player (looping, at volume step levels[0]
 * of 7), sound effect n plays sound/se&lt;n&gt;.wav on its own player at step levels[1]. Tracks
 * count from 1: 0 (the value before any music) or a negative track (-9) stops the music.
 * levels[0]/[1] are settings[0]/[1] (0..7). The worker (InputState commands 2 and 3) and the UI thread
 * (UiTask, onPause, onResume) both call in, so the methods lock the class.
 */
public abstract class Battle {
	public static final int[] levels = new int[2];
	public static boolean musicOn;
	public static MediaPlayer player;
	public static String source;
	public static int mode;
	/** The sound effect channel. */
	public static MediaPlayer effect;

	/** Stops the music and, for a track above 0, plays that track instead; Game.currentBgm follows. */
	public static synchronized void play(int track) {
		// The old track is released first, so a track of 0 or below just stops the music.
		release(player);
		player = null;
		source = null;
		musicOn = false;
		// currentBgm keeps the requested track even when the start fails, so resume tries it
		// again.
		Game.currentBgm = track;
		if (track <= 0) return;
		source = new File(GameSave.soundDir, "bgm" + track + ".wav").getPath();
		player = start(source, levels[0], true);
		musicOn = player != null;
	}

	/** Plays sound effect id, cutting off the one before. */
	public static synchronized void playEffect(int id) {
		release(effect);
		effect = start(new File(GameSave.soundDir, "se" + id + ".wav").getPath(), levels[1], false);
	}

	/** Restarts the BGM that onPause released. */
	public static synchronized void resume() {
		// While musicOn is true a track is already playing, so a repeated resume does not restart
		// it from the beginning.
		if (!musicOn && Game.currentBgm > 0) play(Game.currentBgm);
	}

	/**
	 * UiTask kinds 1 to 4: release both players, pause, play on, copy the playback position into
	 * Game.timer.
	 */
	public static synchronized void control(int kind) {
		// MediaPlayer throws IllegalStateException for a call its state does not allow. The
		// exception is caught here so the caller goes on.
		try {
			if (kind == 1) {
				release(player);
				release(effect);
				player = null;
				effect = null;
				source = null;
				musicOn = false;
			} else if (player != null && kind == 2) {
				player.pause();
			} else if (player != null && kind == 3) {
				player.start();
			} else if (player != null && kind == 4) {
				Game.timer = player.getCurrentPosition();
			}
		} catch (IllegalStateException e) {
		}
	}

	public static MediaPlayer start(String path, int level, boolean loop) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.setLooping(loop);
			// The volume scales linearly with the step: step 7 is full volume, step 3 is about
			// 0.43.
			mp.setVolume(level / 7f, level / 7f);
			mp.prepare();
			mp.start();
			return mp;
		} catch (Exception e) {
			// A missing file or a failed prepare frees the player and returns null, so musicOn
			// stays false.
			mp.release();
			return null;
		}
	}

	public static void release(MediaPlayer mp) {
		if (mp != null) mp.release();
	}
}
