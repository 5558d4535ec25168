package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Event scripts of the data set (tools/MakeScripts.java) run through ScriptRunner in scene 5. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	/** Waits for the message window to open, then shows the whole text at once with the confirm key. */
	private static void showText(Phone phone) {
		phone.until(() -> ScriptRunner.messageOpened);
		phone.press("DPAD_CENTER");
	}

	@Test
	public void npcSpeaksAsksAndTheAnswerTakesItsBranchBackToTheField() {
		Phone phone = FieldTest.newGame();
		// From (5,7), one step south puts the leader at (5,8), facing the NPC at (5,9).
		FieldTest.step(phone, "DPAD_DOWN");
		phone.press("DPAD_CENTER");
		assertEquals(5, GameSave.scene);
		showText(phone);
		InputState bridge = GameSave.bridge;
		assertTrue(bridge.text.startsWith("Hello, traveller.\nThe road north is long.~"));
		assertEquals(GameSave.getUnitName(64), ScriptRunner.speakerNames[0]);
		assertTrue(ScriptRunner.speakerNames[0].length() > 0 && ScriptRunner.faceImage >= 100);
		// Two laid-out lines and nothing on the third.
		assertTrue(bridge.lineLengths[0] > 100 && bridge.lineLengths[1] > 100 && bridge.lineLengths[2] == 0);
		// the history key keeps the line with its speaker
		phone.press("BUTTON_R1");
		assertEquals(64, GameSave.textHistoryKeys[1]);
		// 17 bytes is the length of "Hello, traveller.", the first line up to its newline.
		assertEquals("Hello, traveller.", new String(GameSave.textHistory, 0, 17));
		phone.press("DPAD_CENTER");
		showText(phone);
		assertTrue(bridge.text.startsWith("Shall I tell you\nabout the treasure?~"));
		// The second answer is taken.
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		showText(phone);
		assertTrue(bridge.text.startsWith("Safe travels, then.~"));
		phone.press("DPAD_CENTER");
		assertEquals(3, GameSave.scene);
	}

	/** Draws a frame and gives the walk-sheet column (0 south, 1 north, 2 west, 3 east) that map object cell is drawn in. */
	private static int columnDrawn(Phone phone, int cell) {
		int texture = GameRenderer.textureIds[GameSave.cells[cell].textureId];
		phone.frames(1);
		// Walk-sheet columns are 64 pixels wide: crop u 128 is column 2. get() throws if the cell
		// was not drawn this frame.
		return phone.drawn.stream().filter(d -> d[0] == texture).findFirst().get()[1] / 64;
	}

	/** Talks to the one faced and answers until the field is back; the column the NPC is drawn in while it speaks. */
	private static int talk(Phone phone) {
		phone.press("DPAD_CENTER").until(() -> ScriptRunner.messageOpened);
		// Read while the message is open, when the NPC faces the speaker.
		int column = columnDrawn(phone, 64);
		phone.until(() -> {
			// One confirm per frame until the field is back, whatever the number of pages.
			phone.press("DPAD_CENTER");
			return GameSave.scene == 3;
		});
		return column;
	}

	@Test
	public void theNpcSpokenToTurnsToTheLeaderAndBackWhenItsScriptEnds() {
		Phone phone = FieldTest.newGame();
		// npc.bin: the NPC of map 10 stands at (5,9) facing north
		assertEquals(1, columnDrawn(phone, 64));
		// to its west side; the step into it turns the leader east
		for (String key : new String[] {"DPAD_DOWN", "DPAD_LEFT", "DPAD_DOWN", "DPAD_RIGHT"}) FieldTest.step(phone, key);
		// Column 2 is west: the NPC turned toward the leader on that side.
		assertEquals(2, talk(phone));
		assertEquals(1, columnDrawn(phone, 64));
	}

	@Test
	public void op22PosesTheNpcAndTheTalkTurnsItBackToThatPose() {
		Phone phone = FieldTest.newGame();
		// op 22: cell 64 takes pose 3 (east); op 0 ends
		runWords(phone, 4002, 400200, 22, 64, 3, 0);
		phone.until(() -> GameSave.scene == 3);
		assertEquals(3, columnDrawn(phone, 64));
		FieldTest.step(phone, "DPAD_DOWN");
		// After one step south the leader stands north of the NPC, so it speaks facing north.
		assertEquals(1, talk(phone));
		assertEquals(3, columnDrawn(phone, 64));
	}

	@Test
	public void theTreasureGivesWhatItHoldsOnce() {
		Phone phone = FieldTest.newGame();
		FieldTest.step(phone, "DPAD_LEFT");
		int gold = GameSave.gold;
		phone.press("DPAD_CENTER");
		showText(phone);
		phone.press("DPAD_CENTER");
		assertEquals(3, GameSave.scene);
		assertEquals(gold + 50, GameSave.gold);
		assertTrue(GameUtils.testFlagM(1));
		// The flag is set, so a second press opens no message and the field stays.
		phone.press("DPAD_CENTER");
		assertEquals(3, GameSave.scene);
	}

	@Test
	public void theEventTileMemberJoinsOnce() {
		Phone phone = FieldTest.newGame();
		for (String key : new String[] {"DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN"}) FieldTest.step(phone, key);
		assertEquals(5, GameSave.scene);
		showText(phone);
		phone.press("DPAD_CENTER");
		phone.until(() -> GameSave.scene == 3);
		assertEquals(3, GameSave.partyCount);
		assertEquals(2, GameSave.slots[GameSave.slotFlags[2]].id);
		// back onto the tile: the member is in the party, so nobody joins again
		FieldTest.step(phone, "DPAD_UP");
		FieldTest.step(phone, "DPAD_DOWN");
		phone.until(() -> GameSave.scene == 3);
		assertEquals(3, GameSave.partyCount);
	}

	/** Writes a script of the given int16 words at a free place of the script image and starts it as the field does. */
	static void runWords(Phone phone, int id, int base, int... code) {
		for (int i = 0; i < code.length; i++) {
			// Words are stored little-endian: 22 becomes bytes 22, 0, and negative words keep
			// their two's complement.
			ScriptRunner.scriptImage[base + i * 2] = (byte) code[i];
			ScriptRunner.scriptImage[base + i * 2 + 1] = (byte) (code[i] >> 8);
		}
		// The table holds one 4-byte little-endian offset per script id. Test bases are 100 bytes
		// apart, enough for 50 words each.
		for (int b = 0; b < 4; b++) ScriptRunner.scriptTable[id * 4 + b] = (byte) (base >> (8 * b));
		ScriptRunner.loadScript(id);
		// The scene is switched after loading, so the frame that follows runs the first opcodes.
		GameSave.scene = 5;
		phone.frames(1);
	}

	@Test
	public void aScriptWaitsForAFreeCommandSlotAndItsEndForItsCommands() {
		Phone phone = FieldTest.newGame();
		// op 2 eight times: camera scrolls of no tiles over 2 s fill the eight command slots; op 18 sets variable 0 to 1; op 0 ends
		int[] code = new int[36];
		for (int i = 0; i < 8; i++) System.arraycopy(new int[] {2, 0, 0, 2000}, 0, code, i * 4, 4);
		System.arraycopy(new int[] {18, 0, 1, 0}, 0, code, 32, 4);
		runWords(phone, 4003, 400300, code);
		phone.until(() -> GameSave.scene == 3);
		assertEquals(1, GameSave.variables[0]);
		// op 32: cell 64 walks east 2 tiles, 50 ms each, while the script goes on; op 86 ends once it stands still
		runWords(phone, 4004, 400400, 32, 64, 3, 2, 50, 86);
		// The script is still running after the first frame because op 86 waits for the walk.
		assertEquals(5, GameSave.scene);
		phone.until(() -> GameSave.scene == 3);
		// 5 + 2 tiles east.
		assertEquals(7, GameSave.cells[64].tileX);
	}

	@Test
	public void anEventWalksTileByTileAndIsUnloadedWhenPlacedOnAnotherMap() {
		Phone phone = FieldTest.newGame();
		Effect npc = GameSave.cells[64];
		assertTrue(npc.loaded == 1 && npc.textureId >= 100);
		// op 16: cell 64 walks east 2 tiles, 50 ms each, and holds the script meanwhile; op 0 ends
		runWords(phone, 4000, 400000, 16, 64, 3, 2, 50, 0);
		assertEquals(5, GameSave.scene);
		// Each step takes 50 ms, so the NPC has not finished a tile after one frame.
		assertEquals(5, npc.tileX);
		phone.until(() -> GameSave.scene == 3);
		assertEquals(7, npc.tileX);
		// A finished walk leaves no pixel offset between tiles.
		assertEquals(0.0F, npc.offsetX, 0.0F);
		// op 23: cell 64 goes to map 11 at 1,1 facing south
		runWords(phone, 4001, 400100, 23, 64, 11, 1, 1, 0, 0);
		// With no wait in the script, one frame ends it and the field returns.
		assertEquals(3, GameSave.scene);
		assertEquals(11, npc.mapId);
		assertTrue(npc.loaded == 0 && npc.textureId == 0);
	}
}
