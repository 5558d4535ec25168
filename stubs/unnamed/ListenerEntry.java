// Small stand-in for the bundled media library's listener holder: a weakly held listener and the executor it runs on.
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

public final class ListenerEntry {
	public final StateDispatcher owner;
	public final WeakReference<IntConsumer> listenerRef;
	public final Executor executor;

	public ListenerEntry(StateDispatcher owner, IntConsumer listener, Executor executor) {
		this.owner = owner;
		this.listenerRef = new WeakReference<>(listener);
		this.executor = executor;
	}
}
