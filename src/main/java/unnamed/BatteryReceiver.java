package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level (percent), the charging state (1 = plugged in) and the HUD gauge width
 * (0..24 px) up to date.
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A zero or negative scale falls back to 100, so the next line never divides by zero.
		if (scale <= 0) scale = 100;
		BattleState.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
		BattleState.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0;
		// For example, 50 percent gives a 12 px gauge.
		GameRenderer.batteryBarWidth = BattleState.batteryLevel * 24 / 100;
	}
}
