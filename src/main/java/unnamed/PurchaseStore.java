package unnamed;

import android.content.SharedPreferences;

/**
 * Keeps a completed purchase in the preferences. Only the success branch of script commands
 * 200/201 calls commit().
 */
public abstract class PurchaseStore {
	public static void commit() {
		SharedPreferences.Editor editor = ItemTable.prefs.edit();
		editor.putInt("purchased", 1);
		editor.commit();
	}
}
