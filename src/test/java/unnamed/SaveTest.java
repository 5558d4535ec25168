/*
 * Saves games through the in-game save script into per-slot files in the app's files folder, then
 * starts the app again to check the continue list, loading, slot choice and damage detection. It
 * also covers export and import through the document picker, and loading a single save image.
 * saveAGame is the shared setup: each save leaves the leader at (5,8) on map 10 with 321 gold.
 * Each Phone.start builds a fresh activity, while the save files stay between starts within a
 * test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/**
	 * Starts a new game in slot {@code slot} (NEW GAME's slot list, from the slot played last down), walks a
	 * little, sets the gold and saves through the save script (script 12) into that slot.
	 */
	static Phone saveAGame(int slot) {
		Phone phone = Phone.start();
		// The title's first entry opens NEW GAME's slot list; DOWN is pressed until its cursor
		// reaches the wanted slot, so the list must open at or above it.
		phone.press("DPAD_CENTER");
		while (ElsSaveData.slotCursor < slot) phone.press("DPAD_DOWN");
		phone.press("DPAD_CENTER").until(() -> GameSave.scene == 3);
		// One step south from (5,7): wait until the step is over and the leader stands on row 8.
		phone.press("DPAD_DOWN").until(() -> BattleState.leaderStep == 0 && GameSave.slots[0].tileY == 8);
		GameSave.gold = 321;
		ScriptRunner.loadScript(12);
		GameSave.scene = 5;
		// the question, answered yes; then the note
		phone.until(() -> ScriptRunner.messageOpened).press("DPAD_CENTER").press("DPAD_CENTER");
		phone.until(() -> ScriptRunner.messageOpened).press("DPAD_CENTER").press("DPAD_CENTER");
		phone.until(() -> GameSave.scene == 3);
		return phone;
	}

	static File slotFile(int slot) {
		// Slot n lives in the file "els1save.s" + (n + 1), so slot 0 is els1save.s1.
		return new File(GameSave.activity.getFilesDir(), "els1save.s" + (slot + 1));
	}

	@Test
	public void aSavedGameContinuesOnItsMapWhereItWasSaved() {
		Phone phone = saveAGame(2);
		assertTrue(slotFile(2).exists());
		int hp = GameSave.slots[1].hp, party = GameSave.partyCount, level = GameSave.slots[0].level;
		// play on without saving, then start the app again; continue, third slot
		phone.press("DPAD_RIGHT").until(() -> BattleState.leaderStep == 0 && GameSave.slots[0].tileX == 6);
		GameSave.gold = 0;
		GameSave.slots[1].hp = 1;
		phone = Phone.start();
		// DOWN, then confirm on the title, opens the continue list.
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		// the list shows the slot's summary: leader's name and level, map (and play time, party preview)
		assertTrue(ElsSaveData.slotNames[2].length() > 0);
		assertEquals(level, ElsSaveData.partLevels[2][0]);
		assertEquals(10, ElsSaveData.slotMapId[2]);
		// the list opens on the slot played last
		phone.press("DPAD_CENTER").frames(5);
		assertEquals(3, GameSave.scene);
		assertEquals(10, GameSave.mapId);
		assertEquals(5, GameSave.slots[0].tileX);
		assertEquals(8, GameSave.slots[0].tileY);
		assertEquals(321, GameSave.gold);
		assertEquals(party, GameSave.partyCount);
		assertEquals(hp, GameSave.slots[1].hp);
	}

	@Test
	public void aNewGameChoosesItsSlotAndLeavesTheOtherSaveAsItWas() throws Exception {
		saveAGame(0);
		byte[] first = Files.readAllBytes(slotFile(0).toPath());
		// NEW GAME's list opens on the slot played last, the first; the third is chosen
		saveAGame(2);
		// Saving into the third slot left the first slot's file byte for byte as it was.
		assertArrayEquals(first, Files.readAllBytes(slotFile(0).toPath()));
		Phone phone = Phone.start();
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		assertTrue(ElsSaveData.slotUsed[0] && !ElsSaveData.slotUsed[1] && ElsSaveData.slotUsed[2]);
		phone.press("DPAD_CENTER").frames(5);
		assertEquals(3, GameSave.scene);
		assertEquals(2, GameSave.lastSlot);
		phone = Phone.start();
		// From the slot played last, the third, two UPs reach the first.
		phone.press("DPAD_DOWN").press("DPAD_CENTER").press("DPAD_UP").press("DPAD_UP").press("DPAD_CENTER").frames(5);
		assertEquals(3, GameSave.scene);
		assertEquals(0, GameSave.lastSlot);
		assertEquals(321, GameSave.gold);
	}

	@Test
	public void aDamagedSaveIsListedAsBrokenAndDoesNotLoad() throws Exception {
		saveAGame(0);
		byte[] image = Files.readAllBytes(slotFile(0).toPath());
		// Flipping one bit at byte 30000 damages the image, so the file must be longer than that.
		image[30000] ^= 1;
		Files.write(slotFile(0).toPath(), image);
		Phone phone = Phone.start();
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		assertTrue(ElsSaveData.slotUsed[0]);
		assertEquals("", ElsSaveData.slotNames[0]);
		phone.press("DPAD_CENTER").frames(3);
		// The damaged slot is not loaded: the scene stays 1 instead of reaching the field.
		assertEquals(1, GameSave.scene);
	}

	/** Chooses title menu entry 4 (export) or 5 (import) and lets the document picker answer with uri. */
	static ShadowActivity.IntentForResult pick(Phone phone, int entry, Uri uri) {
		// Five UPs, then entry DOWNs, select the entry counted from the top.
		for (int i = 0; i < 5; i++) phone.press("DPAD_UP");
		for (int i = 0; i < entry; i++) phone.press("DPAD_DOWN");
		phone.press("DPAD_CENTER");
		ShadowActivity.IntentForResult picker = shadowOf(phone.activity).getNextStartedActivityForResult();
		// The started intent is answered as if the user had picked uri: RESULT_OK, with uri as the
		// result's data.
		shadowOf(phone.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return picker;
	}

	@Test
	public void exportThenImportBringsTheSlotsBack() throws Exception {
		saveAGame(1);
		byte[] saved = Files.readAllBytes(slotFile(1).toPath());
		Phone phone = Phone.start();
		Uri uri = Uri.parse("content://documents/els1save.dat");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// buffered as a document's stream is: what is written reaches the file when the export closes it
		shadowOf(phone.activity.getContentResolver()).registerOutputStream(uri, new BufferedOutputStream(file, 1 << 17));
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(phone, 4, uri).intent.getAction());
		// 87 in Stats.operationResult follows a finished export; below, 88 follows an import that
		// was taken and 89 one that was refused.
		assertEquals(87, Stats.operationResult);
		// The slot file is deleted so that only the import can bring it back.
		assertTrue(slotFile(1).delete());
		shadowOf(phone.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.toByteArray()));
		assertEquals(5, pick(phone, 5, uri).requestCode);
		assertEquals(88, Stats.operationResult);
		assertEquals(1, Stats.flags[11]);
		// The imported slot matches the saved file byte for byte.
		assertArrayEquals(saved, Files.readAllBytes(slotFile(1).toPath()));
	}

	@Test
	public void anExportFileWithADamagedSaveIsRefused() throws Exception {
		saveAGame(1);
		byte[] image = Files.readAllBytes(slotFile(1).toPath());
		image[30000] ^= 1;
		Files.write(slotFile(1).toPath(), image);
		Phone phone = Phone.start();
		Uri uri = Uri.parse("content://documents/els1save.dat");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Unbuffered here, so the exported bytes reach file as they are written.
		shadowOf(phone.activity.getContentResolver()).registerOutputStream(uri, file);
		pick(phone, 4, uri);
		assertTrue(slotFile(1).delete());
		shadowOf(phone.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.toByteArray()));
		pick(phone, 5, uri);
		assertEquals(89, Stats.operationResult);
		// The refused import writes no slot file.
		assertFalse(slotFile(1).exists());
	}

	@Test
	public void loadFileResumesTheGameFromOneSaveImage() throws Exception {
		Phone phone = saveAGame(0);
		byte[] image = Files.readAllBytes(slotFile(0).toPath());
		phone.press("DPAD_RIGHT").until(() -> BattleState.leaderStep == 0 && GameSave.slots[0].tileX == 6);
		GameSave.gold = 0;
		phone = Phone.start();
		Uri uri = Uri.parse("content://documents/els1save.s1");
		// The stream is registered before the picker answers with uri, so loading reads the saved
		// image.
		shadowOf(phone.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		// This key path leads to the title entry that loads one save file; its picker request must
		// use code 3.
		phone.press("DPAD_DOWN").press("DPAD_CENTER").press("DPAD_UP");
		for (int i = 0; i < 8; i++) phone.press("DPAD_DOWN");
		phone.press("DPAD_CENTER");
		ShadowActivity.IntentForResult picker = shadowOf(phone.activity).getNextStartedActivityForResult();
		assertEquals(3, picker.requestCode);
		shadowOf(phone.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		phone.frames(3);
		assertEquals(3, GameSave.scene);
		// The resumed game is the saved one: x 5 and 321 gold, not the walked-to x 6 and 0 gold.
		assertEquals(5, GameSave.slots[0].tileX);
		assertEquals(321, GameSave.gold);
	}
}
