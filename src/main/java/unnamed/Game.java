package unnamed;

public abstract class Game {
	/**
	 * Map transfer request read by scene 2: [0] map, [1..3] leader x, y, direction, [4] restart the map BGM,
	 * [5] BGM change, [6] force the area banner, [7] player slot (also BattleState.transferParams).
	 */
	public static final int[] resumeState = new int[16];
	public static boolean isEqual(Object a, Object b) {
		return java.util.Objects.equals(a, b);
	}
	/** Monster slots of the battle; GameSave.resetAll fills all 16. */
	public static final Monster[] monsters = new Monster[16];
	/** Round number, 0 in the first round; endRound counts it up. */
	public static int turnCount;
	/**
	 * Battle UI state: 0 entrance or round start, 10 command input, 11 monster target, 13 party target,
	 * 100 gold, 102/103 level-up.
	 */
	public static int battlePhase;
	/** Party slot being commanded, or shown in the level-up panel. */
	public static int activeSlot;
	/**
	 * Battle UI scratch ([1] target mask, [2] target slot, [3] group flag); in scene 20 [0] tile size,
	 * [1..3] intro timing.
	 */
	public static final int[] stateValues = new int[8];
	/** Monster group masks, one bit per monster slot of the same id. */
	public static final int[] groupMasks = new int[4];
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
	/**
	 * [0] encounter or stage id (10000 and up special), [1] battle BGM (-1 none), [2] background override
	 * (-1 none).
	 */
	public static final int[] encounterParams = new int[3];
	/** [0] start time of the scene-20 intro. */
	public static final long[] encounterTimes = new long[1];
	/** Battle background codes for GameUtils.buildMapTexture. */
	public static final int[] backgroundParams = new int[3];
	/** Stash rows of the party during special battles (-1 none) and slot 0's variant. */
	public static final int[] savedSlots = new int[4];
	public static int savedLeaderVariant;
	public static boolean animating;
	public static boolean waitingInput;
	public static boolean skipAnim;
	public static int lastIndex;
	/** Start of the running step: the battle's entrance, an action, the defeat pause. */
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

	/** Commands of the phase-10 menu in menu order: attack, skill, item, defend, flight. */
	public static final int[] menuCommands = {1, 2, 4, 3, 5};
	/**
	 * The labels are in menuCommands order. drawBattle draws all five, so both arrays keep five
	 * entries.
	 */
	public static final String[] menuLabels = {"\u653b\u6483", "\u9b54\u6cd5\uff65\u6280\u80fd", "\u30a2\u30a4\u30c6\u30e0", "\u9632\u5fa1", "\u9003\u8d70"};
	/** The y of the monsters' feet on the battle line. */
	public static final int groundY = 250;
	/** Rows of the skill list (slot indices, phase 12) or item list (item ids, phase 14). */
	public static final int[] listEntries = new int[256];
	public static int listCount;
	/** Set when the party got away; the battle ends once the action has played out. */
	public static boolean fled;

	/**
	 * Called once after the monsters are loaded: lays them out and sets the battle state.
	 */
	public static void initBattle() {
		layoutMonsters();
		groupMonsters();
		// Encounter value 7: 0 a plain encounter, above 0 a boss (no flight), 4 and up an arena.
		bossFlag = stageAttribute > 0 ? 1 : 0;
		battleType = stageAttribute;
		BattleEngine.resetActionLog();
		BattleEngine.currentActor = -9;
		for (int i = 0; i < 8; ++i) {
			for (int n = 0; n < 4; ++n) {
				GameSave.slots[n].states[i] = 0;
			}
			for (int n = 0; n < 16; ++n) {
				monsters[n].states[i] = 0;
			}
		}
		EffectManager.currentSide = 0;
		EffectManager.currentTarget = 0;
		fled = false;
	}

	/**
	 * Puts the monsters on the field side by side, 10 px apart and centred on the 420-px line, with
	 * their feet on groundY (moved by posOffset).
	 */
	public static void layoutMonsters() {
		// Starting at -10 cancels the gap after the last monster. Two 60 px monsters give a width
		// of 130, so x starts at 145.
		int width = -10;
		for (int i = 0; i < 16; ++i) {
			if (monsters[i].phase > 0 && monsters[i].hp > 0) {
				width += monsters[i].spriteW + 10;
			}
		}
		int x = (420 - width) / 2;
		for (int i = 0; i < 16; ++i) {
			Monster m = monsters[i];
			if (m.phase > 0 && m.hp > 0) {
				m.drawX = x;
				// The feet rest on groundY: a 50 px sprite with posOffset 0 is drawn from y 200.
				m.drawY = groundY - m.spriteH + m.posOffset;
				m.centerX = x + m.spriteW / 2;
				m.anchorY = m.drawY + m.spriteH;
				m.cursorX = m.centerX;
				m.cursorY = m.drawY + m.spriteH / 2;
				x += m.spriteW + 10;
			}
		}
	}

	/**
	 * Fills groupMasks: one bit mask per monster id on the field, at most four groups.
	 */
	public static void groupMonsters() {
		for (int g = 0; g < 4; ++g) {
			groupMasks[g] = 0;
		}
		for (int i = 0; i < 16; ++i) {
			if (monsters[i].phase <= 0) {
				continue;
			}
			for (int g = 0; g < 4; ++g) {
				// A group is keyed by the id of its lowest slot. The first empty group, or the
				// group with the same id, takes the monster. A fifth distinct id finds no group
				// and stays ungrouped.
				if (groupMasks[g] == 0 || monsters[Integer.numberOfTrailingZeros(groupMasks[g])].id == monsters[i].id) {
					groupMasks[g] |= 1 << i;
					break;
				}
			}
		}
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
		// Math.max keeps slot 0 when nobody can act, so activeSlot stays a valid index.
		activeSlot = Math.max(0, nextMember(-1));
	}

	/**
	 * Per-frame update and drawing of scene 21.
	 */
	public static void runBattle() {
		switch (battlePhase) {
		case 0:
			// The opening banner and the entrances play out first.
			if (!busy()) {
				beginInput();
			}
			break;
		case 10:
			inputCommand();
			break;
		case 11:
			inputMonsterTarget();
			break;
		case 12:
			inputList(true);
			break;
		case 13:
			inputPartyTarget();
			break;
		case 14:
			inputList(false);
			break;
		case 20:
			runAction();
			break;
		case 100:
			if (GameSave.consumeFlag(96)) {
				GameSave.gold += BattleEngine.totalReward;
				// Set to -1 so that nextResult's pre-increment starts at slot 0.
				activeSlot = -1;
				nextResult();
			}
			break;
		case 102:
		case 103:
			// Further pages of the same member come first, then the next member.
			if (GameSave.consumeFlag(96) && !nextPage()) {
				nextResult();
			}
			break;
		case 110:
			// Defeat: the last blows play out, then the game goes back to the title.
			if (!busy() && System.currentTimeMillis() - startTime > 2000) {
				clearBattle();
				GameUtils.stopMusic();
				ScriptRunner.startSpecialEvent(20);
			}
			break;
		}
		if (GameSave.scene == 21) {
			drawBattle();
		}
	}

	public static void drawBattle() {
		GameSave.drawBottomLayer();
		GameRenderer.setColorRgb(0x10000, 0x10000, 0x10000);
		GameUtils.drawScreenShake();
		for (int i = 0; i < 16; ++i) {
			monsters[i].draw();
		}
		if (battlePhase == 11) {
			for (int i = 0; i < 16; ++i) {
				Monster m = monsters[i];
				// Every monster in the target mask gets a cursor, so a group target shows several.
				if ((stateValues[1] & 1 << i) != 0 && m.phase > 0) {
					GameRenderer.drawSprite(3, m.cursorX - 15, m.cursorY - 15, 30, 30, 449, 65);
				}
			}
		}
		for (int i = 0; i < 4; ++i) {
			GameSave.slots[i].drawEffects(i * 105 + 20);
		}
		if (battlePhase == 13) {
			PlayerCharacter pc = GameSave.slots[stateValues[2]];
			GameRenderer.drawSprite(3, pc.drawX - 15, pc.drawY - 50, 30, 30, 449, 65);
		}
		EffectManager.drawSprites(1);
		EffectManager.drawSprites(2);
		GameRenderer.drawBackdrop(0);
		for (int i = 0; i < 4; ++i) {
			GameSave.slots[i].drawBattlePanel(i * 105 + 2);
		}
		BattleEngine.drawActionMessages();
		switch (battlePhase) {
		case 10:
			GameRenderer.drawPanel(296, 200, 122, 126, 0, 0.85f);
			for (int i = 0; i < 5; ++i) {
				GameRenderer.drawLabel(322, 206 + i * 23, i == stateValues[4] ? 0xffff80 : 0xffffff, menuLabels[i]);
			}
			GameRenderer.drawText(304, 212 + stateValues[4] * 23, ">", 1, 100, 12);
			break;
		case 12:
		case 14:
			drawList();
			break;
		case 102:
			BattleEngine.drawStatCompare(activeSlot);
			break;
		case 103:
			if (stateValues[5] == 1) {
				BattleEngine.drawStatusWindow(activeSlot);
			} else if (stateValues[5] == 2) {
				BattleEngine.drawNewSkillList(activeSlot);
			} else {
				BattleEngine.drawLevelChanges(activeSlot);
			}
			break;
		}
	}

	/**
	 * The skill list (names and MP) or the item list (names and counts), 8 rows from the one under the
	 * cursor.
	 */
	public static void drawList() {
		PlayerCharacter pc = GameSave.slots[activeSlot];
		// The list scrolls so that the cursor row stays the last one shown: cursor 10 shows rows
		// 3..10.
		int first = stateValues[5] < 8 ? 0 : stateValues[5] - 7;
		GameRenderer.drawPanel(40, 60, 340, 212, 0, 0.85f);
		for (int row = 0; row < 8 && first + row < listCount; ++row) {
			int entry = listEntries[first + row];
			int y = 70 + row * 25;
			int color = first + row == stateValues[5] ? 0xffff80 : 0xffffff;
			if (battlePhase == 12) {
				GameRenderer.drawLabel(70, y, color, MoveDataTable.names[pc.slots[entry].itemId]);
				GameRenderer.drawSignedNumber(300, y + 6, pc.slots[entry].powerValue, pc.mp < pc.slots[entry].powerValue ? 2 : 0, 3, 63);
				GameRenderer.drawText(335, y + 8, "MP", 3, 50, 12);
			} else {
				GameRenderer.drawLabel(70, y, color, ItemTable.itemNames[entry]);
				GameRenderer.drawSignedNumber(320, y + 6, GameSave.itemCounts[entry], 0, 2, 63);
			}
		}
		GameRenderer.drawText(50, 76 + (stateValues[5] - first) * 25, ">", 1, 100, 12);
	}

	/** True while an effect, an entrance or a hit animation plays or the log has rows to scroll in. */
	public static boolean busy() {
		for (int i = 0; i < 256; ++i) {
			if (EffectManager.sprites[i].state != 0) {
				return true;
			}
		}
		// Four or more log rows, or a log animation still running, hold the battle.
		if (BattleEngine.logCount >= 4 || BattleEngine.logState != 0) {
			return true;
		}
		for (int i = 0; i < 4; ++i) {
			int state = GameSave.slots[i].animState[0];
			// Only the listed animation states hold the battle. State 2, set while a member
			// commands or acts, does not; runAction turns it into 4.
			if (GameSave.slots[i].id >= 0 && (state == 1 || state == 3 || state == 5 || state == 6 || state == 10 || state == 11)) {
				return true;
			}
		}
		for (int i = 0; i < 16; ++i) {
			int state = monsters[i].animState[0];
			if (monsters[i].phase > 0 && state != 0 && state != 2) {
				return true;
			}
		}
		return false;
	}

	/** Adds a log row while the log has room. */
	public static void log(int kind, int side, int index, int value) {
		// Rows beyond 20 are dropped.
		if (BattleEngine.logCount < 20) {
			BattleEngine.addActionLog(kind, side, index, value);
		}
	}

	/** First party slot after after that can act, or -1. */
	public static int nextMember(int after) {
		for (int i = after + 1; i < 4; ++i) {
			PlayerCharacter pc = GameSave.slots[i];
			if (pc.id >= 0 && pc.hp > 0 && !pc.isReady()) {
				return i;
			}
		}
		return -1;
	}

	/** Starts the command input of the round, or the round itself when nobody can act. */
	public static void beginInput() {
		animating = false;
		int slot = nextMember(-1);
		if (slot < 0) {
			startExecution();
			return;
		}
		activeSlot = slot;
		enterCommand();
	}

	public static void enterCommand() {
		battlePhase = 10;
		waitingInput = true;
		stateValues[4] = 0;
		GameSave.slots[activeSlot].setAnimation(2);
	}

	/** Phase 10: up and down pick a command, the confirm key takes it, the other key goes back one member. */
	public static void inputCommand() {
		int[] v = stateValues;
		PlayerCharacter pc = GameSave.slots[activeSlot];
		if (GameSave.consumeFlag(19)) {
			// Adding 4 mod 5 steps up with wrap-around: 0 goes to 4.
			v[4] = (v[4] + 4) % 5;
		} else if (GameSave.consumeFlag(20)) {
			v[4] = (v[4] + 1) % 5;
		} else if (GameSave.consumeFlag(97)) {
			// Back goes to the nearest earlier member that nextMember would pick. If there is
			// none, nothing happens.
			for (int i = activeSlot - 1; i >= 0; --i) {
				if (nextMember(i - 1) == i) {
					pc.setAnimation(4);
					GameSave.slots[i].resetTurn();
					activeSlot = i;
					enterCommand();
					break;
				}
			}
		} else if (GameSave.consumeFlag(96)) {
			int command = menuCommands[v[4]];
			v[6] = command;
			v[7] = 0;
			v[3] = 0;
			v[5] = 0;
			listCount = 0;
			if (command == 1) {
				// An attack starts on the first living monster, because stepMonster(-1, 1) scans
				// from slot 0.
				v[1] = 1 << stepMonster(-1, 1);
				battlePhase = 11;
			} else if (command == 2) {
				for (int i = 0; i < 12; ++i) {
					ActionEntry entry = pc.slots[i];
					// Only slots that are set, unlocked and not flagged are listed.
					if (entry.itemId != 0 && entry.unlocked && !entry.flagged) {
						listEntries[listCount++] = i;
					}
				}
				if (listCount > 0) {
					battlePhase = 12;
				}
			} else if (command == 4) {
				for (int id = 1; id < 256; ++id) {
					// Lists only items that are held and have bit 0x2 of column 2 set.
					if (GameSave.itemCounts[id] > 0 && (ItemTable.itemRows[id][2] & 2) != 0) {
						listEntries[listCount++] = id;
					}
				}
				if (listCount > 0) {
					battlePhase = 14;
				}
			} else {
				// Defend (3) and flight (5) take no target.
				setAction(command, 0, 0, 0);
			}
		}
	}

	/** The next monster on the field from index from in direction dir, or from itself if it is alone. */
	public static int stepMonster(int from, int dir) {
		for (int k = 1; k <= 16; ++k) {
			// Adding 32 keeps the sum non-negative: going back from 0 gives 15. Since k runs up to
			// 16, the search comes back to from itself, so a lone monster is still found.
			int i = (from + dir * k + 32) % 16;
			if (monsters[i].phase > 0 && monsters[i].hp > 0) {
				return i;
			}
		}
		return from;
	}

	/** Phase 11: left/right (or up/down) move the cursor over the monsters; a group target takes them all. */
	public static void inputMonsterTarget() {
		int[] v = stateValues;
		int current = Integer.numberOfTrailingZeros(v[1]);
		// A group target (v[3] non-zero) keeps the cursor from moving.
		if (v[3] == 0 && (GameSave.consumeFlag(21) || GameSave.consumeFlag(19))) {
			v[1] = 1 << stepMonster(current, -1);
		} else if (v[3] == 0 && (GameSave.consumeFlag(22) || GameSave.consumeFlag(20))) {
			v[1] = 1 << stepMonster(current, 1);
		} else if (GameSave.consumeFlag(97)) {
			// Back returns to the list the target came from, or to the commands.
			battlePhase = v[6] == 2 ? 12 : v[6] == 4 ? 14 : 10;
		} else if (GameSave.consumeFlag(96)) {
			setAction(v[6], v[1], v[7], v[3]);
		}
	}

	/** Phase 13: left/right (or up/down) move the cursor over the party. */
	public static void inputPartyTarget() {
		int[] v = stateValues;
		int dir = GameSave.consumeFlag(21) || GameSave.consumeFlag(19) ? -1 : GameSave.consumeFlag(22) || GameSave.consumeFlag(20) ? 1 : 0;
		if (dir != 0) {
			v[2] = MoveDataTable.nextMember(v[2], dir);
		} else if (GameSave.consumeFlag(97)) {
			battlePhase = v[6] == 2 ? 12 : 14;
		} else if (GameSave.consumeFlag(96)) {
			setAction(v[6], 1 << v[2], v[7], v[3]);
		}
	}

	/**
	 * Phases 12 (skills) and 14 (items): up and down pick a row, the confirm key goes on to the
	 * target. A move with target count 0 takes the user, more than 1 the whole side.
	 */
	public static void inputList(boolean skills) {
		int[] v = stateValues;
		PlayerCharacter pc = GameSave.slots[activeSlot];
		if (GameSave.consumeFlag(19)) {
			// Adding listCount - 1 steps up with wrap-around. listCount is above 0 here, because
			// phases 12 and 14 are entered only when there are rows.
			v[5] = (v[5] + listCount - 1) % listCount;
		} else if (GameSave.consumeFlag(20)) {
			v[5] = (v[5] + 1) % listCount;
		} else if (GameSave.consumeFlag(97)) {
			battlePhase = 10;
		} else if (GameSave.consumeFlag(96)) {
			int entry = listEntries[v[5]];
			v[7] = entry;
			boolean atParty;
			int count = 1;
			if (skills) {
				// With too little MP the key press is ignored and the list stays open.
				if (pc.mp < pc.slots[entry].powerValue) {
					return;
				}
				int[] move = MoveDataTable.moveData[pc.slots[entry].itemId];
				count = move[3];
				atParty = partySide(move);
			} else {
				// Items without bit 0x1 of column 5 aim at the party; thrown items aim at the
				// monsters.
				atParty = (ItemTable.itemRows[entry][5] & 1) == 0;
			}
			if (count == 0) {
				setAction(v[6], 1 << activeSlot, entry, 0);
				return;
			}
			// v[3] = 2 marks a whole-side target.
			v[3] = count > 1 ? 2 : 0;
			if (atParty) {
				v[2] = activeSlot;
				if (v[3] != 0) {
					// A mask of 15 covers all four party slots.
					setAction(v[6], 15, entry, v[3]);
				} else {
					battlePhase = 13;
				}
			} else {
				v[1] = 0;
				for (int i = 0; i < 16; ++i) {
					// A single target takes only the first living monster; a whole-side target
					// takes all of them.
					if (monsters[i].phase > 0 && monsters[i].hp > 0 && (v[3] != 0 || v[1] == 0)) {
						v[1] |= 1 << i;
					}
				}
				battlePhase = 11;
			}
		}
	}

	/**
	 * Whether a move aims at the party: side 2, or side 1 with flag 0x10, as
	 * BattleEngine.chooseMonsterActions reads them (the other moves aim at the monsters).
	 */
	public static boolean partySide(int[] move) {
		return move[1] == 2 || move[1] == 1 && (move[0] & 0x10) != 0;
	}

	/** Writes the commanded member's action row and goes on to the next member, or to the round. */
	public static void setAction(int command, int mask, int arg, int group) {
		PlayerCharacter pc = GameSave.slots[activeSlot];
		// Only row 0 of actions is written.
		int[] row = pc.actions[0];
		row[0] = command;
		row[1] = mask;
		row[2] = arg;
		row[3] = group;
		pc.setAnimation(4);
		int next = nextMember(activeSlot);
		if (next >= 0) {
			activeSlot = next;
			enterCommand();
		} else {
			startExecution();
		}
	}

	/** The monsters choose, the turn order is built and the first action starts. */
	public static void startExecution() {
		waitingInput = false;
		animating = true;
		BattleEngine.chooseMonsterActions();
		BattleEngine.buildTurnOrder();
		battlePhase = 20;
		nextAction();
	}

	/** Pops the next actor; at the end of the queue advanceQueue ends the round through endRound. */
	public static void nextAction() {
		BattleEngine.advanceQueue();
		// advanceQueue may have ended the round through endRound, which sets phase 0. In that case
		// no action begins.
		if (battlePhase == 20) {
			beginAction();
		}
	}

	/**
	 * Starts BattleEngine.currentAction of BattleEngine.currentActor: retargets it, logs it, pays its
	 * cost and spawns the effects whose hits come back through BattleAction.
	 */
	public static void beginAction() {
		startTime = System.currentTimeMillis();
		int actor = BattleEngine.currentActor;
		int[] action = BattleEngine.currentAction;
		boolean party = actor <= 3;
		// Actor ids 0..3 are party slots, and monster slots are numbered from 10.
		int index = party ? actor : actor - 10;
		int side = party ? 0 : 1;
		BattleUnit unit = party ? GameSave.slots[index] : monsters[index];
		if (party) {
			GameSave.slots[index].setAnimation(2);
		} else {
			monsters[index].startEffect(3);
		}
		switch (action[0]) {
		case 1:
		case 6:
			BattleEngine.selectActionFor(party ? 0 : 1, index);
			log(1, side, index, action[0] == 6 ? 1 : 0);
			hitTargets(party ? 1 : 0, action[1], 22);
			break;
		case 2: {
			ActionEntry entry = unit.slots[action[2]];
			int[] move = MoveDataTable.moveData[entry.itemId];
			// A monster's MP counts casts.
			int cost = party ? entry.powerValue : 1;
			log(7, side, index, action[2]);
			if (unit.isSilenced()) {
				log(12, 0, 0, 0);
			} else if (unit.mp < cost) {
				log(13, 0, 0, 0);
			} else {
				unit.mp -= cost;
				int targetSide = partySide(move) ? 0 : 1;
				BattleEngine.selectActionFor(targetSide == 0 ? 1 : 0, index);
				hitTargets(targetSide, action[1], 23);
			}
			break;
		}
		case 3:
			unit.states[2] = 1;
			log(4, side, index, 0);
			break;
		case 4: {
			int id = action[2];
			if (GameSave.itemCounts[id] <= 0) {
				log(14, 0, 0, 0);
				break;
			}
			int[] item = ItemTable.itemRows[id];
			MoveDataTable.useUp(id);
			log(8, 0, index, id);
			// Bit 0x1 of column 5 throws the item at the monsters with effect 22; otherwise the
			// party gets effect 23.
			boolean thrown = (item[5] & 1) != 0;
			BattleEngine.selectActionFor(thrown ? 0 : 1, index);
			hitTargets(thrown ? 1 : 0, action[1], thrown ? 22 : 23);
			break;
		}
		case 5:
			if (party) {
				// A boss battle (bossFlag) cannot be fled.
				if (bossFlag == 0 && GameUtils.randomBelow(100) < fleeChance()) {
					fled = true;
				} else {
					log(43, 0, 0, 0);
				}
			} else {
				log(38, index, 0, 0);
				monsters[index].startEffect(30);
				BattleEngine.clearActions(actor);
			}
			break;
		case 7: {
			log(39, index, 0, 0);
			int summon = monsters[index].summonId;
			if (BattleEngine.canSummon(summon)) {
				for (int i = 0; i < 16; ++i) {
					// Only a free slot (phase -1, id 0 or below) takes the summon, the first one
					// found. The field is then laid out and grouped again.
					if (monsters[i].phase == -1 && monsters[i].id <= 0) {
						monsters[i].load(summon);
						layoutMonsters();
						groupMonsters();
						monsters[i].startEffect(1);
						log(41, i, 0, 0);
						break;
					}
				}
			} else {
				log(40, 0, 0, 0);
			}
			break;
		}
		}
	}

	/**
	 * Chance in percent that the party gets away: 50, plus the fastest member's speed over the
	 * fastest monster's, plus 10 for every round already fought.
	 */
	public static int fleeChance() {
		int party = 0;
		int foes = 0;
		for (int i = 0; i < 4; ++i) {
			PlayerCharacter pc = GameSave.slots[i];
			if (pc.id >= 0 && pc.hp > 0 && pc.stats[4] > party) {
				party = pc.stats[4];
			}
		}
		for (int i = 0; i < 16; ++i) {
			if (monsters[i].phase > 0 && monsters[i].hp > 0 && monsters[i].stats[4] > foes) {
				foes = monsters[i].stats[4];
			}
		}
		// Example: fastest member 30, fastest monster 35, turnCount 2 gives 50 - 5 + 20 = 65
		// percent. At 100 or more the flight always succeeds; at 0 or less it never does.
		return 50 + party - foes + turnCount * 10;
	}

	/**
	 * Spawns effect type on every unit of mask (side 0 the party, 1 the monsters), 150 ms apart. The
	 * effect's hit calls BattleAction with the side and target recorded here.
	 */
	public static void hitTargets(int side, int mask, int type) {
		int delay = 0;
		// Party masks use 4 bits, monster masks 16.
		for (int i = 0; i < (side == 0 ? 4 : 16); ++i) {
			if ((mask & 1 << i) == 0) {
				continue;
			}
			// These are set for each target before its spawn, so that each effect's hit carries
			// its own target.
			EffectManager.currentSide = side;
			EffectManager.currentTarget = i;
			if (side == 0) {
				PlayerCharacter pc = GameSave.slots[i];
				EffectManager.spawnEffect(type, new Rect2(pc.drawX, pc.drawY, 0, 0), 2, 0, delay);
			} else {
				Monster m = monsters[i];
				EffectManager.spawnEffect(type, new Rect2(m.cursorX, m.cursorY, 0, 0), 2, 0, delay);
			}
			// The effects are staggered: the third target's effect starts 300 ms late.
			delay += 150;
		}
	}

	/** Phase 20: once the action has played out, the battle ends or the next action starts. */
	public static void runAction() {
		// Each action lasts at least 300 ms, even when nothing is animating.
		if (busy() || System.currentTimeMillis() - startTime < 300) {
			return;
		}
		int actor = BattleEngine.currentActor;
		if (actor >= 0 && actor <= 3 && GameSave.slots[actor].animState[0] == 2) {
			GameSave.slots[actor].setAnimation(4);
		}
		// Flight is checked before victory and defeat.
		if (fled) {
			leaveBattle();
			return;
		}
		// Victory is checked before defeat, so an action that leaves both sides without a standing
		// unit counts as a win.
		if (BattleEngine.countActiveMonsters() == 0) {
			BattleEngine.awardVictory();
			animating = false;
			battlePhase = 100;
			return;
		}
		if (!partyAlive()) {
			battlePhase = 110;
			startTime = System.currentTimeMillis();
			return;
		}
		nextAction();
	}

	public static boolean partyAlive() {
		for (int i = 0; i < 4; ++i) {
			if (GameSave.slots[i].id >= 0 && GameSave.slots[i].hp > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After the gold: each member takes its share of experience (BattleEngine.expGains), levels up
	 * and trains its weapon skills; members that changed get the result pages. Then the battle ends.
	 */
	public static void nextResult() {
		// Runs over all 12 slots and skips the empty ones (id below 0). The pre-increment goes on
		// from the slot last shown.
		while (++activeSlot < 12) {
			PlayerCharacter pc = GameSave.slots[activeSlot];
			if (pc.id < 0) {
				continue;
			}
			pc.exp += BattleEngine.expGains[activeSlot];
			pc.simulateTraining();
			pc.applyTraining();
			stateValues[5] = 0;
			// A level above the baseline opens the level-up page before the other pages.
			if (pc.level > BattleEngine.baseline.level) {
				battlePhase = 102;
				return;
			}
			if (nextPage()) {
				return;
			}
		}
		leaveBattle();
	}

	/**
	 * Moves to the next result page of activeSlot that has something to show (phase 103): 1 weapon
	 * skill levels, 2 new moves, 3 changed move ranks. False when there is none left.
	 */
	public static boolean nextPage() {
		PlayerCharacter pc = GameSave.slots[activeSlot];
		PlayerCharacter base = BattleEngine.baseline;
		// stateValues[5] counts pages 1..3 and is kept between calls, so each call goes on after
		// the last page shown.
		while (++stateValues[5] <= 3) {
			for (int i = 0; i < 12; ++i) {
				boolean changed;
				if (stateValues[5] == 1) {
					// Only the first 8 entries are weapon skills.
					changed = i < 8 && pc.skillLevels[i] != base.skillLevels[i];
				} else if (stateValues[5] == 2) {
					changed = pc.slots[i].unlocked && !base.slots[i].unlocked;
				} else {
					// Rank changes count only for slots that held a move before.
					changed = base.slots[i].itemId > 0 && pc.slots[i].rank != base.slots[i].rank;
				}
				if (changed) {
					battlePhase = 103;
					return true;
				}
			}
		}
		return false;
	}

	/** Clears the battle units and effects. */
	public static void clearBattle() {
		for (int i = 0; i < 12; ++i) {
			GameSave.slots[i].endTurn(0);
			GameSave.slots[i].setAnimation(0);
		}
		for (int i = 0; i < 16; ++i) {
			monsters[i].resetState();
			// Phase -1 marks a free slot that a summon may fill.
			monsters[i].phase = -1;
		}
		EffectManager.clearAll();
		BattleEngine.resetActionLog();
		animating = false;
		waitingInput = false;
		battlePhase = 0;
		GameSave.redrawRequested = true;
	}

	/**
	 * Ends a battle that was won or fled: back to the field with its music, or for a scripted battle
	 * back to the script (after special battle 10001 the stashed party comes back).
	 */
	public static void leaveBattle() {
		clearBattle();
		// Only special battle 10001 brings the stashed party back.
		if (eventState == 2 && encounterParams[0] == 10001) {
			for (int i = 0; i < 4; ++i) {
				if (savedSlots[i] >= 0) {
					// Slot 0 gets its saved variant; the other slots pass -1.
					GameSave.slots[i].loadFromTable(savedSlots[i], i == 0 ? savedLeaderVariant : -1);
				} else {
					GameSave.slots[i].resetState();
				}
			}
		}
		// A scripted or special battle reloads the current map and goes back to the script instead
		// of transferring.
		if (eventState != 0) {
			eventState = 0;
			GameUtils.loadMap(0);
			ScriptRunner.resetState(true);
			return;
		}
		PlayerCharacter leader = GameSave.slots[0];
		// A transfer onto the same map and tile, with resumeState[4] = 1 to restart the map BGM.
		resumeState[0] = GameSave.mapId;
		resumeState[1] = leader.tileX;
		resumeState[2] = leader.tileY;
		resumeState[3] = leader.facing;
		resumeState[4] = 1;
		resumeState[7] = -1;
		GameSave.scene = 2;
	}

	/**
	 * End of a round (the turn queue is empty): buffs and monster counters tick, guards drop, the
	 * next round starts.
	 */
	public static void endRound() {
		for (int i = 0; i < 4; ++i) {
			if (GameSave.slots[i].id >= 0) {
				GameSave.slots[i].tickBuffs();
			}
			// Guards (states[2]) drop for every slot, whether or not it holds a member.
			GameSave.slots[i].states[2] = 0;
		}
		for (int i = 0; i < 16; ++i) {
			if (monsters[i].phase > 0) {
				monsters[i].tick();
			}
			monsters[i].states[2] = 0;
		}
		++turnCount;
		startBattleRound();
		// Phase 0 takes the input next frame; starting it here, inside advanceQueue, would let a
		// round nobody commands begin its first action twice (see nextAction).
		battlePhase = 0;
	}
}
