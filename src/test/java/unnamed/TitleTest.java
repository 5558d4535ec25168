package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@Test
	public void newGameEndsOnTheStartMapWithThePartyPlaced() {
		FieldTest.newGame();
		assertEquals(10, GameSave.mapId);
		assertEquals(2, GameSave.partyCount);
		for (int i = 0; i < 2; i++) {
			assertEquals(i, GameSave.slots[i].id);
			assertEquals(5, GameSave.slots[i].pendingCount);
			assertEquals(7, GameSave.slots[i].pendingTimer);
			assertEquals(true, GameSave.slots[i].hp > 0);
		}
	}

	@Test
	public void theVolumeChangeIsKeptInThePreferences() {
		Phone phone = Phone.start();
		int before = GameSave.settings[0];
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(0x50, GameData.chapter);
		phone.press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(0, GameData.chapter);
		assertEquals(before - 1, GameSave.settings[0]);
		assertEquals(before - 1, Battle.levels[1]);
		assertEquals(before - 1, ItemTable.prefs.getInt("000", -1));
		assertEquals(before - 1, ItemTable.prefs.getInt("001", -1));
	}

	@Test
	public void theVolumeStopsAtSeven() {
		Phone phone = Phone.start();
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER");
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
		assertEquals(2, GameSave.totalStages);
	}

	@Test
	public void eachMonsterPageShowsItsCompanionPaleUntilSeen() {
		Phone phone = Phone.start();
		GameSave.shortTable512[13] = 3;
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(0x3c, GameData.chapter);
		assertEquals(50, GameData.progress[10]);
		assertEquals(12, GameData.companion.id);
		assertEquals(16384, GameData.companion.flags);
		String first = GameData.companion.label;
		phone.press("DPAD_RIGHT");
		assertEquals(13, GameData.companion.id);
		assertEquals(0, GameData.companion.flags);
		assertTrue(GameData.companion.midTexture >= 100 && !first.equals(GameData.companion.label));
		phone.press("DPAD_LEFT");
		assertEquals(12, GameData.companion.id);
	}
}
