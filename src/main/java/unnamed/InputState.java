package unnamed;

/**
 * The worker thread the activity starts (GameSave.bridge): it takes commands from the game loop
 * and runs them off the GL thread. 2 plays a BGM track (-9 stops), 3 a sound effect, 6 lays out `text` into page
 * bitmap 2 and sets lineLengths and textReady, 7 starts the purchase flow, 8 and 9 confirm or
 * consume it. The commands are queued in grid, a ring of 30 commands of 5 ints written at index.
 */
public class InputState extends Thread {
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

	@Override
	public void run() {
		while (running) {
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
			index = (index + 1) % grid.length;
			pendingUpdate = true;
		}
	}

	/** Runs the queued commands in order: 2 plays BGM track arg1 (-9 stops), 3 plays sound effect arg1. */
	void runCommands() {
		while (true) {
			int[] slot;
			synchronized (this) {
				if (next == index) {
					pendingUpdate = false;
					return;
				}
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
			}
		}
	}

	/** Queues command cmd with a number argument (the BGM track of command 2). */
	public void post(int cmd, int arg) {
		send(cmd, arg, 0);
	}

	/** Queues command cmd with an object argument (the purchase context of commands 8 and 9). */
	public void post(int cmd, Object arg) {
		send(cmd, 0, 0);
	}

	/** No store is attached: every purchase request is answered at once, unpaid. */
	public boolean hasResult() {
		return true;
	}
}
