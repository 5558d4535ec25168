/*
 * Drives the field scene (scene 3) with key presses and checks where the party stands and how it
 * moves. newGame and step are shared with other test classes. step returns once the leader's step
 * counter is back at 0 or the scene has left the field, so a step that ends in an event, exit or
 * battle does not wait out the time limit of until.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldTest {
	/** A new game in the slot played last: on map 10 at (5,7) facing south. */
	static Phone newGame() {
		Phone phone = Phone.start();
		// Two confirms: NEW GAME on the title, then the slot list's current slot; two frames let
		// the field take over.
		phone.press("DPAD_CENTER").press("DPAD_CENTER").frames(2);
		assertEquals(3, GameSave.scene);
		return phone;
	}

	/** Presses a direction once and draws frames until the step has ended. */
	static void step(Phone phone, String key) {
		phone.press(key);
		phone.until(() -> BattleState.leaderStep == 0 || GameSave.scene != 3);
	}

	static void assertAt(int map, int x, int y) {
		assertEquals(map, GameSave.mapId);
		assertEquals(x, GameSave.slots[0].tileX);
		assertEquals(y, GameSave.slots[0].tileY);
	}

	@Test
	public void aStepMovesTheLeaderAndTheFollowerTrailsAndAWallStopsThem() {
		Phone phone = newGame();
		step(phone, "DPAD_UP");
		assertAt(10, 5, 6);
		assertEquals(5, GameRenderer.cameraX);
		assertEquals(6, GameRenderer.cameraY);
		step(phone, "DPAD_RIGHT");
		assertAt(10, 6, 6);
		// The follower takes the tile the leader just left.
		assertEquals(5, GameSave.slots[1].tileX);
		assertEquals(6, GameSave.slots[1].tileY);
		step(phone, "DPAD_LEFT");
		// the pillar at (5,5): the leader turns north and stays
		step(phone, "DPAD_UP");
		assertAt(10, 5, 6);
		assertEquals(1, GameSave.slots[0].facing);
	}

	@Test
	public void twoStepsOfTheLeaderChangeTheWalkColumnDrawn() {
		Phone phone = newGame();
		Set<Integer> columns = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			phone.press("DPAD_RIGHT");
			phone.until(() -> {
				// the leader's 32x48 walk frame: the crop u of its sheet
				for (int[] d : phone.drawn) {
					// Only draws of the leader's sheet that are 32 wide and -48 high count; their
					// crop u is the walk column, and two steps must show two different ones.
					if (d[0] == GameRenderer.textureIds[GameSave.slots[0].spriteId] && d[3] == 32 && d[4] == -48) columns.add(d[1]);
				}
				return BattleState.leaderStep == 0;
			});
		}
		assertTrue(GameSave.slots[0].tileX >= 7);
		assertEquals(2, columns.size());
	}

	@Test
	public void anExitMovesThePartyToTheOtherMap() {
		Phone phone = newGame();
		// The 20-step bound makes a missing exit fail on the asserts below instead of looping on.
		for (int i = 0; i < 20 && GameSave.mapId == 10; i++) {
			step(phone, "DPAD_RIGHT");
		}
		phone.frames(2);
		assertEquals(3, GameSave.scene);
		assertAt(11, 1, 3);
		assertEquals(1, GameSave.slots[1].tileX);
	}

	@Test
	public void aClosedDoorOpensWhenWalkedIntoAndStaysOpen() {
		Phone phone = newGame();
		step(phone, "DPAD_UP");
		step(phone, "DPAD_UP");
		for (int i = 0; i < 12; i++) {
			step(phone, "DPAD_RIGHT");
		}
		step(phone, "DPAD_UP");
		step(phone, "DPAD_UP");
		assertAt(10, 17, 4);
		// The first push into the closed door only opens it, setting bit 2 of flagsN[0]; the next
		// push walks through.
		step(phone, "DPAD_UP");
		assertAt(10, 17, 4);
		assertTrue((GameSave.flagsN[0] & 2) != 0);
		step(phone, "DPAD_UP");
		assertAt(10, 17, 3);
		GameUtils.loadMap(0);
		// Rows come first, so [3][17] is the door tile at (17,3); it must stay 0 after
		// GameUtils.loadMap.
		assertEquals(0, GameRenderer.effectAttributes[3][17]);
	}

	@Test
	public void onStages120To126AnEventClearsItsOwnSwitchTile() {
		newGame();
		GameSave.mapId = 120;
		GameRenderer.effectAttributes[76][50] = 3;
		GameUtils.setEvent(65);
		GameUtils.loadLevelTiles();
		assertEquals(0, GameRenderer.effectAttributes[76][50]);
	}

	@Test
	public void walkingOnTheGrassStartsABattle() {
		Phone phone = newGame();
		for (int i = 0; i < 7; i++) {
			step(phone, "DPAD_RIGHT");
		}
		step(phone, "DPAD_DOWN");
		// Alternating down and up keeps the party on the grass for up to 200 steps, until the
		// battle scene (20) takes over.
		for (int i = 0; i < 200 && GameSave.scene == 3; i++) {
			step(phone, i % 2 == 0 ? "DPAD_DOWN" : "DPAD_UP");
		}
		assertEquals(20, GameSave.scene);
		assertEquals(1, Game.stageId);
		assertEquals(0, Game.eventState);
	}
}
