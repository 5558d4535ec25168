package unnamed;

import android.content.SharedPreferences;

/**
 * Keeps the purchase that GameSave.applyPurchase() recorded in the preferences. Only the success
 * branch of script commands 200/201 calls commit().
 */
public abstract class PurchaseStore {
	public static void commit() {
		SharedPreferences.Editor editor = ItemTable.prefs.edit();
		editor.putInt("purchased", GameSave.purchased ? 1 : 0);
		// commit writes at once and blocks until stored, unlike apply.
		editor.commit();
	}
}
