/*
 * Tests the title screen and the new-game start through Phone. A new game must end on map 10 with
 * two party members at tile (5, 7), and the volume change must reach GameSave, Battle and the
 * preferences and stop at 7. Other tests check the companion count after loading and the monster
 * page, whose uploads a GLUtils shadow captures to check that an unseen companion's face is drawn
 * lightened. The last test checks that the slot list and the monster page upload their pictures
 * again after pause and resume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@Test
	public void newGameEndsOnTheStartMapWithThePartyPlaced() {
		FieldTest.newGame();
		assertEquals(10, GameSave.mapId);
		assertEquals(2, GameSave.partyCount);
		for (int i = 0; i < 2; i++) {
			assertEquals(i, GameSave.slots[i].id);
			assertEquals(5, GameSave.slots[i].tileX);
			assertEquals(7, GameSave.slots[i].tileY);
			assertEquals(true, GameSave.slots[i].hp > 0);
		}
	}

	@Test
	public void theVolumeChangeIsKeptInThePreferences() {
		Phone phone = Phone.start();
		int before = GameSave.settings[0];
		// Three downs and center open the page at subScreen 0x50; one more down and center lower
		// setting 0 by one and return to subScreen 0, and the new value goes to Battle.levels[1]
		// and to preference keys 000 and 001.
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(0x50, GameData.subScreen);
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(0, GameData.subScreen);
		assertEquals(before - 1, GameSave.settings[0]);
		assertEquals(before - 1, Battle.levels[1]);
		assertEquals(before - 1, ItemTable.prefs.getInt("000", -1));
		assertEquals(before - 1, ItemTable.prefs.getInt("001", -1));
	}

	@Test
	public void theVolumeStopsAtSeven() {
		Phone phone = Phone.start();
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER");
		// Nine ups are more than the start value needs to reach the top, so both the shown value
		// and the stored key must stop at 7.
		for (int i = 0; i < 9; i++) {
			phone.press("DPAD_UP");
		}
		assertEquals(7, GameData.progress[7]);
		assertEquals(7, ItemTable.prefs.getInt("000", -1));
	}

	@Test
	public void theCompanionMonstersAreCountedAgainOnceTheUnitTableIsLoaded() {
		Phone.start();
		// onCreate counts before the unit table is loaded; loadData counts again: two monster rows.
		assertEquals(2, GameSave.companionCount);
	}

	/** Keeps a copy of each picture handed to the GPU. */
	@Implements(GLUtils.class)
	public static class Uploads {
		/**
		 * Shared by all tests run with this shadow; the monster test clears it before the presses
		 * it checks.
		 */
		static final List<Bitmap> seen = new ArrayList<>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// A copy keeps the pixels as they were uploaded, even if the game later changes or
			// recycles the bitmap.
			seen.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	@Test
	@Config(shadows = Uploads.class)
	public void eachMonsterPageShowsItsCompanionPaleUntilSeen() {
		Phone phone = FieldTest.newGame();
		// op 25: companion 13 joins the party (join type 0); then back to the title as after a defeat
		EventTest.runWords(phone, 4005, 400500, 25, 13, 0, 0);
		phone.until(() -> GameSave.scene == 3);
		ScriptRunner.startSpecialEvent(20);
		phone.frames(2);
		// Drops the uploads made by the event's frames, so the face check below sees only what the
		// monster page uploaded.
		Uploads.seen.clear();
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(0x3c, GameData.subScreen);
		// The page opens on companion 12 with flags 16384, while companion 13, which has just
		// joined, has flags 0.
		assertEquals(50, GameData.progress[10]);
		assertEquals(12, GameData.companion.id);
		assertEquals(16384, GameData.companion.flags);
		// its face is the picture lightened, each channel at least 0x68
		Bitmap face = BitmapFactory.decodeFile(new File(GameSave.imageDir, "f200a.png").getPath());
		int x = face.getWidth() / 2, y = face.getHeight() / 2;
		// The face upload is found by its size; its centre pixel must be the source pixel ORed
		// with 0x686868, which raises each RGB channel to at least 0x68.
		assertTrue(Uploads.seen.stream().anyMatch(b -> b.getWidth() == face.getWidth() && b.getHeight() == face.getHeight()
				&& b.getPixel(x, y) == (face.getPixel(x, y) | 0x686868)));
		String first = GameData.companion.label;
		phone.press("DPAD_RIGHT");
		assertEquals(13, GameData.companion.id);
		assertEquals(0, GameData.companion.flags);
		// Companion 13 brings its own texture (index 100 or more) and a different label.
		assertTrue(GameData.companion.midTexture >= 100 && !first.equals(GameData.companion.label));
		phone.press("DPAD_LEFT");
		assertEquals(12, GameData.companion.id);
	}

	@Test
	public void theSlotListAndTheMonsterPageUploadTheirPicturesAgainAfterAPause() {
		Phone phone = Phone.start();
		// CONTINUE's list, its previews in a texture of their own
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		phone.activity.onPause();
		phone.activity.onResume();
		phone.frames(1);
		// Pause drops the textures, so the frame after resume must upload the slot previews again.
		assertTrue(GameRenderer.textureIds[ElsSaveData.previewTexture] > 0);
		// back, then MONSTERS: the page's companion
		phone.press("BUTTON_A").press("DPAD_DOWN").press("DPAD_CENTER");
		phone.activity.onPause();
		phone.activity.onResume();
		phone.frames(1);
		// The same holds for the companion's texture on the monster page.
		assertTrue(GameRenderer.textureIds[GameData.companion.midTexture] > 0);
	}
}
