package unnamed;

import android.widget.Toast;

/** Shows a long toast on the UI thread. Kind 0: less than 100 MB free, so the data was not unpacked. */
public class ToastTask implements Runnable {
	public final int kind;

	public ToastTask(int kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		// The free space is read when the toast runs on the UI thread, not when the task is made.
		Toast.makeText(GameSave.activity, GameSave.freeSpaceMb + " MB", Toast.LENGTH_LONG).show();
	}
}
