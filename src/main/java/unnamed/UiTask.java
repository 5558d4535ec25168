package unnamed;

import jp.syvelor.androidx.elsfree.AJ0017Trial;

/**
 * Work the activity posts to its UI thread: 0 from postToUiThread stops the music (onDestroy, script
 * opcode 12, a battle start with its own track), 1 on destroy releases the players, 2 on pause pauses the
 * music, 3 on resume plays it on, 4 from script opcode 85 (every frame while it waits) copies the playback
 * position into Game.timer.
 */
public class UiTask implements Runnable {
	public final int kind;

	public UiTask(AJ0017Trial activity, int kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		// Every kind but 0 goes to Battle.control unchanged, so the kind numbers must be the ones
		// control expects.
		if (kind == 0) Battle.play(-9);
		else Battle.control(kind);
	}
}
