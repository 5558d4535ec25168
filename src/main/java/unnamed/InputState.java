package unnamed;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * The worker thread the activity starts (GameSave.bridge): it takes commands from the game loop and
 * runs them off the GL thread. 2 plays a BGM track (-9 stops), 3 a sound effect, 6 lays out `text`
 * into page bitmap 2 and sets lineLengths and textReady, 7 starts the purchase flow, 8 and 9
 * confirm or consume it. The commands are queued in grid, a ring of 30 commands of 5 ints written
 * at index.
 */
public class InputState extends Thread {
	/**
	 * Ring of commands: [0] command, [1] and [2] its arguments. send writes at index and
	 * runCommands reads at next, so next == index means nothing is pending.
	 */
	public int[][] grid;
	public boolean pendingUpdate;
	public String text;
	public char[] textChars;
	public int[] lineLengths;
	public boolean pressed;
	public boolean held;
	public boolean active;
	public boolean running;
	public int index;
	public boolean textReady;
	public boolean succeeded;
	public boolean confirmed;
	/** Read position in grid: the next command to run. */
	private int next;
	/** Billing commands (7, 8, 9) queued and not yet answered by the billing stand-in. */
	private int openRequests;

	@Override
	public void run() {
		while (running) {
			// Polls about every 16 ms instead of waiting, so send only holds the lock briefly.
			if (active && pendingUpdate) runCommands();
			try {
				Thread.sleep(16L);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Queues command cmd with its two arguments. */
	public void send(int cmd, int arg1, int arg2) {
		synchronized (this) {
			int[] slot = grid[index];
			slot[0] = cmd;
			slot[1] = arg1;
			slot[2] = arg2;
			// A new text is not ready until command 6 has laid it out.
			if (cmd == 6) textReady = false;
			// The writer never waits for the reader, so at most grid.length - 1 commands can be
			// pending before unread ones are overwritten.
			index = (index + 1) % grid.length;
			pendingUpdate = true;
			if (cmd >= 7 && cmd <= 9) ++openRequests;
		}
	}

	/**
	 * Runs the queued commands in order: 2 plays BGM track arg1 (-9 stops), 3 plays sound effect
	 * arg1, 6 lays out text.
	 */
	void runCommands() {
		while (true) {
			int[] slot;
			synchronized (this) {
				if (next == index) {
					pendingUpdate = false;
					return;
				}
				// Copied under the lock so that a send reusing this slot cannot change it while it
				// runs.
				slot = grid[next].clone();
				next = (next + 1) % grid.length;
			}
			switch (slot[0]) {
				case 2:
					Battle.play(slot[1]);
					break;
				case 3:
					Battle.playEffect(slot[1]);
					break;
				case 6:
					typeset();
					break;
				case 7:
				case 8:
				case 9:
					BillingClient.answer(this);
					synchronized (this) {
						// The count drops only after answer returns, so hasResult turns true only
						// once the answer is in.
						--openRequests;
					}
					break;
			}
		}
	}

	/**
	 * Command 6: lays out text up to byte 126 into page bitmap 2, one line of 28 px per "\n"-separated
	 * line (5 at most), with white glyphs and a drop shadow. lineLengths gets each line's width in px.
	 */
	void typeset() {
		Canvas canvas = GameSave.layerCanvases[2];
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// 126 is '~', the end marker; a text without one draws nothing and gets all widths 0.
		int end = text.indexOf(126);
		// Limit -1 keeps trailing empty strings, so "a\n~" gives two lines, the second one blank.
		String[] lines = text.substring(0, end < 0 ? 0 : end).split("\n", -1);
		for (int line = 0; line < 5; line++) {
			// Lines past the fifth are dropped and missing lines get width 0: "ab\ncd~" fills [0]
			// and [1] and zeroes [2] to [4].
			lineLengths[line] = line < lines.length ? GameSave.drawTextRun(canvas, 0, line * 28, lines[line], 0xffffff, 0) : 0;
		}
		// Set only after all five widths are written.
		textReady = true;
	}

	/** Queues command cmd with a number argument (the BGM track of command 2). */
	public void post(int cmd, int arg) {
		send(cmd, arg, 0);
	}

	/** Queues command cmd with an object argument (the purchase context of commands 8 and 9). */
	public void post(int cmd, Object arg) {
		// arg is not queued; only the command number reaches the worker.
		send(cmd, 0, 0);
	}

	/**
	 * True once the billing stand-in has answered every billing command sent; succeeded and
	 * confirmed hold its answer.
	 */
	public synchronized boolean hasResult() {
		return openRequests == 0;
	}
}
