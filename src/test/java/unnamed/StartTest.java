/*
 * Checks the game's start-up under Robolectric. Phone.start must reach scene 1 with every packed
 * file unpacked byte for byte from the data folder, with the settings read from preferences
 * written beforehand, and with key events reaching GameSave's input bits. A second test runs three
 * frames a few milliseconds apart and checks that the HUD pulse values move and stay within 0..1.
 * A third test reports only 50 MB free, builds the activity directly and drives its renderer by
 * hand. It expects a toast, nothing unpacked, and frames that still run at scene 1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import javax.microedition.khronos.opengles.GL10;

import jp.syvelor.androidx.elsfree.AJ0017Trial;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startReachesTheTitleWithTheFilesUnpackedAndTheSettingsLoaded() throws Exception {
		// The preferences are committed before the activity starts, so start-up reads them:
		// lastslot 5 and key 000 of 3 appear below in GameSave.lastSlot, settings[0] and
		// Battle.levels[0].
		RuntimeEnvironment.getApplication().getSharedPreferences("jp.syvelor.androidx.elsfree_preferences", 0).edit()
				.putInt("sprefver", 2).putInt("lastslot", 5).putInt("000", 3).commit();
		Phone phone = Phone.start();
		assertEquals(1, GameSave.scene);
		assertTrue(GameSave.assetsOk);
		File[] folders = {GameSave.binDir, GameSave.imageDir, GameSave.soundDir};
		// what onCreate unpacked is the data set that the pack was built from
		String[] dataFolders = {"bin", "image", "sound"};
		// The folder index of each file picks both where its unpacked copy lives and which source
		// folder under data/ it must match in size and content.
		for (int i = 0; i < ItemTable.fileNames.length; i++) {
			File file = new File(folders[ItemTable.fileFolders[i]], ItemTable.fileNames[i]);
			// data_epone.bin is read into ItemTable and deleted
			if (ItemTable.fileNames[i].equals("data_epone.bin")) assertFalse(file.exists());
			else {
				assertEquals(file.getName(), ItemTable.fileSizes[i], file.length());
				File source = new File("data/" + dataFolders[ItemTable.fileFolders[i]], ItemTable.fileNames[i]);
				assertArrayEquals(file.getName(), Files.readAllBytes(source.toPath()), Files.readAllBytes(file.toPath()));
			}
		}
		// Row 499's first value must be 4990, which shows the equipment table was really loaded
		// and not left at zeros.
		assertEquals(10 * 499, ItemTable.equipRows[499][0]);
		assertEquals(512, GameSave.numberSheet.getWidth());
		// Texture slots 0 and 2 must hold ids above 0, so the start-up path has uploaded them.
		assertTrue(GameSave.emojiSheet != null && GameRenderer.textureIds[2] > 0 && GameRenderer.textureIds[0] > 0);
		assertEquals(3, GameSave.settings[0]);
		assertEquals(3, Battle.levels[0]);
		assertEquals(4, GameSave.settings[1]);
		assertEquals(5, GameSave.lastSlot);
		assertTrue(phone.activity.gameState.isAlive());
		assertTrue(phone.activity.player.builder.built);
		// keys reach the game's readers
		phone.activity.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_DOWN, null);
		// DPAD_DOWN sets inputBits to 2 and also sets flag 20; the key-up clears the bits back to
		// 0.
		assertEquals(2, GameSave.inputBits);
		assertTrue(GameSave.consumeFlag(20));
		phone.activity.onKeyUp(android.view.KeyEvent.KEYCODE_DPAD_DOWN, null);
		assertEquals(0, GameSave.inputBits);
	}

	@Test
	public void theHudPulsesMoveFromFrameToFrame() throws InterruptedException {
		Phone phone = Phone.start();
		// The tick before the loop; three frames must advance it by exactly three.
		int tick = GameSave.animTick;
		float[][] pulses = new float[3][];
		for (int n = 0; n < 3; n++) {
			// the pulses follow the clock: frames a few milliseconds apart
			Thread.sleep(7);
			phone.frames(1);
			pulses[n] = GameSave.scaleFactors.clone();
		}
		// a tick a frame for the read, write and busy pulses; pulses 1 to 3 move within 0..1
		assertEquals(tick + 3, GameSave.animTick);
		for (int i = 1; i <= 3; i++) {
			// Each pulse must change in at least one of the three frames; identical values in all
			// three fail.
			assertFalse(pulses[0][i] == pulses[1][i] && pulses[1][i] == pulses[2][i]);
			for (float[] p : pulses) assertTrue(p[i] >= 0 && p[i] <= 1);
		}
	}

	@Test
	public void withFiftyMegabytesFreeTheToastIsShownNothingIsUnpackedAndFramesGoOn() {
		// 50 MB in ShadowStatFs's 4 KB blocks
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 12800, 12800, 12800);
		// The activity is built directly instead of through Phone.start, so the low-space path
		// runs with no unpacked files.
		AJ0017Trial activity = Robolectric.buildActivity(AJ0017Trial.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Idling the main looper lets the posted toast appear; its text is the free space in MB.
		assertEquals("50 MB", ShadowToast.getTextOfLatestToast());
		assertFalse(GameSave.assetsOk || new File(GameSave.binDir, "stage.bin").exists());
		GL10 gl = GpuStandIn.create(new java.util.ArrayList<>());
		activity.renderer.onSurfaceCreated(gl, null);
		activity.renderer.onSurfaceChanged(gl, 854, 480);
		// a tile size of 0 would never leave GameRenderer.setTileSize on the next frame
		assertEquals(36, GameData.stageData[GameSave.mapId][9]);
		// Ten frames without unpacked assets must not throw and must stay on scene 1.
		for (int i = 0; i < 10; i++) activity.renderer.onDrawFrame(gl);
		assertEquals(1, GameSave.scene);
	}
}
