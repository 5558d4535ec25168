// Stand-in for the bundled HTTP client's dispatcher (OkHttp internals): at most 64 running calls, 5 per host.
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher {
	public final ArrayDeque<AsyncCallTask> readyCalls = new ArrayDeque<AsyncCallTask>();
	public final ArrayDeque<AsyncCallTask> runningCalls = new ArrayDeque<AsyncCallTask>();
	private ExecutorService executor;

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "HTTP Dispatcher");
				// These threads are daemons; OkHttp's own dispatcher threads are not.
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}

	public boolean promoteAndExecute() {
		ArrayList<AsyncCallTask> executable = new ArrayList<AsyncCallTask>();
		synchronized (this) {
			Iterator<AsyncCallTask> it = readyCalls.iterator();
			while (it.hasNext() && runningCalls.size() < 64) {
				AsyncCallTask task = it.next();
				if (task.callsPerHost.get() >= 5) {
					continue;
				}
				it.remove();
				task.callsPerHost.incrementAndGet();
				executable.add(task);
				runningCalls.add(task);
			}
		}
		for (AsyncCallTask task : executable) {
			executor().execute(task);
		}
		// True when this pass started a call, whereas OkHttp returns whether any call is still
		// running.
		return !executable.isEmpty();
	}

	public void finished(AsyncCallTask task) {
		task.callsPerHost.decrementAndGet();
		synchronized (this) {
			runningCalls.remove(task);
		}
		promoteAndExecute();
	}
}
