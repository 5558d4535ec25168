/*
 * Keeps one shared integer state and notifies the entries in stateListeners when it is set.
 * getInstance creates the single instance lazily under the class lock, and the constructor queues
 * a ContextTask on the sequential executor. setState drops entries whose listenerRef yields null,
 * records the value under the workQueue lock, then outside the lock runs a NotifyTask on each
 * entry's own executor.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class StateDispatcher {
	public static StateDispatcher ourInstance;
	public final Executor sequentialExecutor = ItemTable.getExecutor();
	public final CopyOnWriteArrayList stateListeners = new CopyOnWriteArrayList<>();
	public final Object workQueue = new Object();
	public boolean hasPending;
	public int state;

	public StateDispatcher(Context context) {
		this.state = 0;
		this.sequentialExecutor.execute(new ContextTask(this, context, 12));
	}

	public static synchronized StateDispatcher getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new StateDispatcher(context);
		}
		return ourInstance;
	}

	public final int getState() {
		synchronized (this.workQueue) {
			return this.state;
		}
	}

	public final void setState(int i) {
		Iterator iterator;
		for (ListenerEntry next : (CopyOnWriteArrayList<ListenerEntry>) this.stateListeners) {
			if (next.listenerRef.get() == null) {
				this.stateListeners.remove(next);
			}
		}
		synchronized (this.workQueue) {
			// Once hasPending is set, setting the same value again notifies no one.
			if (this.hasPending && this.state == i) {
				return;
			}
			this.hasPending = true;
			this.state = i;
			iterator = this.stateListeners.iterator();
		}
		while (iterator.hasNext()) {
			ListenerEntry entry = (ListenerEntry) iterator.next();
			entry.executor.execute(new NotifyTask(8, entry));
		}
	}
}
