package unnamed;

import jp.syvelor.androidx.elsfree.AJ0017Trial;

/**
 * Work the activity posts to its UI thread: 0 from postToUiThread, 1 on destroy, 2 on pause,
 * 3 on resume, 4 from script opcode 85 (every frame while it waits on Game.timer).
 */
public class UiTask implements Runnable {
	public final AJ0017Trial activity;
	public final int kind;

	public UiTask(AJ0017Trial activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void run() {
	}
}
