package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateDispatcherTest {
	@Test
	public void listenerNotifiedOncePerChange() {
		StateDispatcher d = StateDispatcher.getInstance(RuntimeEnvironment.getApplication());
		List<Integer> got = new ArrayList<>();
		IntConsumer listener = got::add;
		// Nothing in the game registers listeners, so the entry goes straight into the list.
		d.stateListeners.add(new ListenerEntry(d, listener, Runnable::run));
		d.setState(2);
		d.setState(2);
		d.setState(1);
		assertEquals(List.of(2, 1), got);
		assertEquals(1, d.getState());
	}
}
