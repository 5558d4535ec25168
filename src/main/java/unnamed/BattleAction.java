package unnamed;

/**
 * Resolution of battle actions on single targets, called back by EffectManager when a hit lands.
 */
public final class BattleAction {

	/**
	 * Applies BattleEngine.currentAction of BattleEngine.currentActor to party slot slot.
	 */
	public static void runUnitAction(int slot, int k) {
	}

	/**
	 * Applies BattleEngine.currentAction of BattleEngine.currentActor to monster idx.
	 */
	public static void updateUnit(int idx, int k) {
	}

	/**
	 * Next living monster index for a multi-hit effect, or -1 to stop.
	 */
	public static int rollOutcome(int a, int b) {
		return -1;
	}

	/**
	 * Next living party slot for a multi-hit effect, or -1 to stop.
	 */
	public static int rollAltOutcome(int a, int b) {
		return -1;
	}
}
