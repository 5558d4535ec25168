// Small stand-in for the bundled media library's network-type observer start-up task: listens for connectivity changes.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ContextTask implements Runnable {
	public final StateDispatcher dispatcher;
	public final Context context;

	public ContextTask(StateDispatcher dispatcher, Context context, int kind) {
		this.dispatcher = dispatcher;
		this.context = context;
	}

	@Override
	public void run() {
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				ContextTask.this.dispatcher.setState(networkType(c));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** 0 unknown, 1 offline, 2 wifi, 7 ethernet, 8 other. */
	static int networkType(Context c) {
		NetworkInfo info;
		try {
			info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (SecurityException e) {
			return 0;
		}
		if (info == null || !info.isConnected()) {
			return 1;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 2;
			case ConnectivityManager.TYPE_ETHERNET:
				return 7;
			// Mobile networks give 0 (unknown) here, where the media library's observer reports
			// the cellular generation instead.
			case ConnectivityManager.TYPE_MOBILE:
				return 0;
			default:
				return 8;
		}
	}
}
