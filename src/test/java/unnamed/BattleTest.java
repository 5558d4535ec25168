package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	/** Starts encounter row 1 as the field does. */
	static void encounter() {
		// The same state the grass leaves when it starts a fight: stage 1, event state 0, scene
		// 20.
		Game.stageId = 1;
		Game.eventState = 0;
		GameSave.scene = 20;
		Game.startTransition();
	}

	/**
	 * Plays the battle to its end, giving every member the command at menu row command (0 attack, 3
	 * defend, 4 flight) and confirming the result pages; returns the battle phases seen.
	 */
	static Set<Integer> fight(Phone phone, int command) {
		Set<Integer> phases = new TreeSet<>();
		phone.until(() -> GameSave.scene == 21);
		// A whole battle can outlast the 20 s that Phone.until allows for one wait, so this loop
		// keeps its own 60 s limit.
		long end = System.currentTimeMillis() + 60000;
		while (GameSave.scene == 21) {
			assertTrue("timed out in " + Phone.screen(), System.currentTimeMillis() < end);
			phases.add(Game.battlePhase);
			// The cursor is assumed to start on the top row for each member; the downs count from
			// there.
			if (Game.waitingInput) {
				for (int i = 0; i < command; i++) {
					phone.press("DPAD_DOWN");
				}
				phone.press("DPAD_CENTER");
			} else if (Game.battlePhase >= 100 && Game.battlePhase < 110) {
				phone.press("DPAD_CENTER");
			} else {
				phone.frames(1);
			}
		}
		return phases;
	}

	@Test
	public void aBattleWonByAttackingGivesGoldAndExperienceAndReturnsToTheField() {
		Phone phone = FieldTest.newGame();
		// one point short of level 2
		PlayerCharacter leader = GameSave.slots[0];
		leader.exp = GameSave.expTable[1] - 1;
		encounter();
		phone.until(() -> GameSave.scene == 21);
		int monsters = BattleEngine.countActiveMonsters();
		// Row 1 brings one or two monsters; the gold check below depends on this count.
		assertTrue(monsters >= 1 && monsters <= 2);
		// every blow lands and the monsters miss, so that the battle is short and both members live to
		// share the experience
		GameSave.slots[0].rates[0] = GameSave.slots[1].rates[0] = 1000;
		GameSave.slots[0].rates[1] = GameSave.slots[1].rates[1] = 1000;
		Set<Integer> phases = fight(phone, 0);
		assertTrue(phases.toString(), phases.contains(100) && phases.contains(102));
		assertTrue(leader.level >= 2);
		// Two frames let the battle hand back to the field before the scene and map are read.
		phone.frames(2);
		assertEquals(3, GameSave.scene);
		assertEquals(10, GameSave.mapId);
		// 10 gold a monster, times 4/3
		assertEquals(monsters * 10 * 4 / 3, GameSave.gold);
		assertTrue(GameSave.slots[1].exp > 0);
		assertEquals(-1, Game.monsters[0].phase);
	}

	@Test
	public void thePartyFallingEndsTheGameAtTheTitle() {
		Phone phone = FieldTest.newGame();
		encounter();
		phone.until(() -> GameSave.scene == 21);
		GameSave.slots[0].hp = 1;
		GameSave.slots[1].hp = 1;
		// Row 3 is defend: the party deals no damage, and the monsters wear the 1 HP members down.
		fight(phone, 3);
		assertEquals(0, GameSave.slots[0].hp);
		assertEquals(1, GameSave.scene);
	}

	@Test
	public void aFledBattleReturnsToTheFieldWithoutGold() {
		Phone phone = FieldTest.newGame();
		encounter();
		phone.until(() -> GameSave.scene == 21);
		// a failed flight costs a round: the monsters miss, so the party lives through any number
		GameSave.slots[0].rates[1] = GameSave.slots[1].rates[1] = 1000;
		fight(phone, 4);
		phone.frames(2);
		assertEquals(3, GameSave.scene);
		// A new game starts with no gold, so 0 shows that the flight paid nothing.
		assertEquals(0, GameSave.gold);
		assertTrue(GameSave.slots[0].hp > 0);
	}

	@Test
	public void aMemberAtZeroHpIsNotAskedAndDoesNotAct() {
		Phone phone = FieldTest.newGame();
		GameSave.slots[0].hp = 0;
		encounter();
		phone.until(() -> Game.waitingInput);
		// The leader at 0 HP is skipped, so the first member asked is slot 1.
		assertEquals(1, Game.activeSlot);
		// Two confirms per member: the command, then its target.
		phone.press("DPAD_CENTER").press("DPAD_CENTER");
		// the only able member has chosen: the round runs
		assertEquals(20, Game.battlePhase);
		assertEquals(0, GameSave.slots[0].actions[0][0]);
		for (int n = 0; n < 40 && BattleEngine.actionQueue[n] >= 0; n++) {
			// Members are numbered from 0 and monsters from 10, so a 0 here would be the fallen
			// leader acting.
			assertTrue(BattleEngine.actionQueue[n] != 0);
		}
	}

	@Test
	public void theUnitTablesSpeedsDecideWhoActsFirst() {
		Phone phone = FieldTest.newGame();
		encounter();
		phone.until(() -> GameSave.scene == 21 && Game.waitingInput);
		// both attack: the second member (speed 11) before the leader (10), then the monsters (8)
		phone.press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(20, Game.battlePhase);
		// The fastest actor leaves the queue as the current one; the queue keeps the rest in order
		// of speed.
		assertEquals(1, BattleEngine.currentActor);
		assertEquals(0, BattleEngine.actionQueue[0]);
		assertEquals(10, BattleEngine.actionQueue[1]);
	}

	@Test
	public void aGuardHalvesTheBlowAHitRateDecidesTheAttackAndAFallenMonsterLosesItsTurn() {
		Phone phone = FieldTest.newGame();
		encounter();
		phone.until(() -> Game.waitingInput);
		Monster m = Game.monsters[0];
		PlayerCharacter pc = GameSave.slots[0];
		m.stats[0] = 10;
		pc.stats[1] = 8;
		pc.rates[1] = 0;
		// Actor 10 is the first monster; it strikes the leader, who never evades at rate 0.
		BattleEngine.currentActor = 10;
		BattleEngine.currentAction[0] = 1;
		int hp = pc.hp;
		BattleAction.runUnitAction(0, 0);
		assertEquals(hp - 6, pc.hp);
		pc.states[2] = 1;
		BattleAction.runUnitAction(0, 0);
		// The guarded blow costs 9 - 6 = 3, half of the unguarded 6.
		assertEquals(hp - 9, pc.hp);
		// a monster struck down drops out of the turn queue
		BattleEngine.actionQueue[0] = 10;
		BattleEngine.actionQueue[1] = 0;
		BattleEngine.actionQueue[2] = -1;
		BattleEngine.currentActor = 0;
		// 999 attack fells the monster with one blow that lands.
		pc.stats[0] = 999;
		// the member's hit rate decides: 0 always misses, 1000 always lands
		pc.rates[0] = 0;
		for (int i = 0; i < 20; i++) {
			BattleAction.updateUnit(0, 0);
		}
		assertTrue(m.hp > 0);
		pc.rates[0] = 1000;
		BattleAction.updateUnit(0, 0);
		assertEquals(0, m.hp);
		// The 10 was removed and the leader's entry moved up to the head.
		assertEquals(0, BattleEngine.actionQueue[0]);
	}

	@Test
	public void aHerbUsedInBattleHealsAndIsUsedUp() {
		Phone phone = FieldTest.newGame();
		GameSave.itemCounts[1] = 2;
		PlayerCharacter leader = GameSave.slots[0];
		encounter();
		phone.until(() -> Game.waitingInput);
		leader.hp = 5;
		// the monsters miss the leader: the herb alone decides his HP
		leader.rates[1] = leader.rates[5] = 1000;
		// the leader: item, the herb, on himself; the other member attacks
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(13, Game.battlePhase);
		// The target (the leader himself), then the other member's attack and its target.
		phone.press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_CENTER");
		phone.until(() -> Game.battlePhase == 20);
		phone.until(() -> Game.waitingInput || Game.battlePhase == 100);
		assertEquals(1, GameSave.itemCounts[1]);
		// 50 HP restored up to the maximum
		assertEquals(Phone.screen(), leader.maxHp, leader.hp);
	}

	@Test
	public void aRoundWhereNoMemberCanActStartsEachActionOnce() {
		Phone phone = FieldTest.newGame();
		encounter();
		phone.until(() -> Game.waitingInput);
		for (int i = 0; i < 4; i++) {
			GameSave.slots[i].flags |= 8;
		}
		// the round's queue has run out: the next round needs no input
		BattleEngine.actionQueue[0] = -1;
		BattleEngine.currentActor = -9;
		// The log is cleared so that only this round's entries are counted.
		BattleEngine.resetActionLog();
		Game.battlePhase = 20;
		Game.nextAction();
		phone.until(() -> Game.battlePhase == 20);
		int started = 0;
		for (int n = 0; n < BattleEngine.logCount; n++) {
			int kind = BattleEngine.actionLog[n][0];
			if (kind == 1 || kind == 4 || kind == 7 || kind == 38 || kind == 39) {
				started++;
			}
		}
		// Across the whole round exactly one action start may appear in the log.
		assertEquals(1, started);
	}
}
