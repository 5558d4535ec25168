package unnamed;

public class Game {
	/** Map transfer request read by scene 2: [0] map, [1..3] leader x, y, direction, [4] restart the map BGM, [5] BGM change, [6] force the area banner, [7] player slot (also BattleState.transferParams). */
	public static final int[] resumeState = new int[16];
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
	/** Monster slots of the battle; GameSave.resetAll fills all 16. */
	public static final Monster[] monsters = new Monster[16];
	/** Round number, 0 in the first round; endBattle counts it up. */
	public static int turnCount;
	/** Battle UI state: 0 entrance, 10 command input, 11 monster target, 13 party target, 100 gold, 102/103 level-up. */
	public static int battlePhase;
	/** Party slot being commanded, or shown in the level-up panel. */
	public static int activeSlot;
	/** Battle UI scratch ([1] target mask, [2] target slot, [3] group flag); in scene 20 [0] tile size, [1..3] intro timing. */
	public static final int[] stateValues = new int[8];
	/** Monster group masks, one bit per monster slot of the same id. */
	public static final int[] commands = new int[4];
	/** Non-zero: no fleeing, extra job point. */
	public static int bossFlag;
	/** 4 and up: only eventIds may be summoned. */
	public static int battleType;
	public static final int[] eventIds = new int[4];
	/** Stage whose values 0..9 give the monsters and attributes. */
	public static int stageId;
	/** Stage values 7 and 9. */
	public static int stageAttribute;
	public static int stageModifier;
	/** 0 stage encounter, 1 scripted encounter, 2 special encounter with a stashed party. */
	public static int eventState;
	/** [0] encounter or stage id (10000 and up special), [1] battle BGM (-1 none), [2] background override (-1 none). */
	public static final int[] encounterParams = new int[3];
	/** [0] start time of the scene-20 intro. */
	public static final long[] encounterTimes = new long[1];
	/** Battle background codes for GameUtils.buildMapTexture. */
	public static final int[] backgroundParams = new int[3];
	/** Stash rows of the party during special battles (-1 none) and slot 0's variant. */
	public static final int[] savedSlots = new int[4];
	public static int savedBase;
	public static boolean animating;
	public static boolean waitingInput;
	public static boolean skipAnim;
	public static int lastIndex;
	public static long startTime;
	/** Id of the BGM playing. */
	public static int currentBgm;
	/** Millisecond counter refreshed by UiTask kind 4. */
	public static long timer;

	/**
	 * Starts an encounter: the caller has set GameSave.scene to 20 and filled encounterParams.
	 */
	public static void startTransition() {
		encounterTimes[0] = System.currentTimeMillis();
		for (int i = 0; i < 8; ++i) {
			stateValues[i] = 0;
		}
		// Scene 20 zooms the map from this size.
		stateValues[0] = GameRenderer.tileSizeBase;
	}

	/**
	 * Plays sound effect id on the sound bridge (command 3; command 2 is the BGM).
	 */
	public static void playSe(int id) {
		GameSave.bridge.send(3, id, 0);
	}

	/**
	 * Records the unlock id after a successful purchase. What it records is not visible in the code.
	 */
	public static void recordUnlock(int id) {
	}

	/**
	 * Called once after the monsters are loaded: lays them out and sets the battle state.
	 */
	public static void initBattle() {
	}

	/**
	 * Prepares a round: restores the saved actions and picks the first able party slot.
	 */
	public static void startBattleRound() {
		BattleEngine.restoreTurnState();
		for (int i = 0; i < 8; ++i) {
			stateValues[i] = 0;
			BattleEngine.currentAction[i] = 0;
		}
		activeSlot = 0;
		for (int i = 0; i < 4; ++i) {
			PlayerCharacter pc = GameSave.slots[i];
			if (pc.id >= 0 && pc.hp > 0 && !pc.isReady()) {
				activeSlot = i;
				break;
			}
		}
	}

	/**
	 * Per-frame update and drawing of scene 21.
	 */
	public static void runBattle() {
	}

	/**
	 * End of a round (the turn queue is empty): buffs and monster counters tick, the next round starts.
	 */
	public static void endBattle() {
		for (int i = 0; i < 4; ++i) {
			if (GameSave.slots[i].id >= 0) {
				GameSave.slots[i].tickBuffs();
			}
		}
		for (int i = 0; i < 16; ++i) {
			if (monsters[i].phase > 0) {
				monsters[i].tick();
			}
		}
		++turnCount;
		startBattleRound();
		battlePhase = 10;
	}
}
