// Small stand-in for the bundled media library's listener call: gives a live listener the dispatcher's current state.
package unnamed;

import java.util.function.IntConsumer;

public final class NotifyTask implements Runnable {
	public final ListenerEntry entry;

	public NotifyTask(int kind, ListenerEntry entry) {
		this.entry = entry;
	}

	@Override
	public void run() {
		IntConsumer listener = this.entry.listenerRef.get();
		if (listener != null) {
			listener.accept(this.entry.owner.getState());
		}
	}
}
