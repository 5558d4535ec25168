package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StateDispatcherTest {
	/** The phone announces a network change: the listener hears the new type once, repeats are dropped. */
	@Test
	public void aConnectivityBroadcastNotifiesTheListenerOncePerChange() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the singleton makes getInstance build a fresh dispatcher, with a receiver for
		// this application.
		StateDispatcher.ourInstance = null;
		StateDispatcher d = StateDispatcher.getInstance(app);
		// the receiver is registered on the dispatcher's executor
		ItemTable.getExecutor().submit(() -> { }).get();
		// Waiting for an empty task lets the registration queued before it finish, so the
		// broadcasts below are heard.
		List<Integer> got = new ArrayList<>();
		IntConsumer listener = got::add;
		// Nothing in the game registers listeners, so the entry goes straight into the list.
		d.stateListeners.add(new ListenerEntry(d, listener, Runnable::run));
		// Runnable::run delivers to the listener on the calling thread, so got is filled by the
		// time the looper idles.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The repeated broadcast reports the same network again and must not reach the listener.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// With no active network, the next broadcast is a change.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The listener gets the dispatcher's own codes: 2 for the Wi-Fi connection and 1 once no
		// network is active. These are not ConnectivityManager types.
		assertEquals(List.of(2, 1), got);
		// getState keeps the last code delivered.
		assertEquals(1, d.getState());
	}
}
