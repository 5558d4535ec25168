/*
 * Thread that sets its OS priority to 10 on start, then runs its Runnable.
 */
package unnamed;

public final class PriorityThread extends Thread {
	public final int priority;

	public PriorityThread(Runnable runnable) {
		super(runnable, "fonts-androidx");
		this.priority = 10;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(this.priority);
		super.run();
	}
}
