package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@Test
	public void newGameEndsOnTheStartMapWithThePartyPlaced() {
		Phone phone = Phone.start();
		phone.press("DPAD_CENTER").frames(2);
		assertEquals(3, GameSave.scene);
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
	public void theTablesAreLoadedAndTheCompanionsCounted() {
		Phone.start();
		assertEquals(36, GameData.stageData[10][9]);
		assertEquals(1, GameSave.readPairShortRaw(0, 0));
		assertEquals(64, ItemTable.entries[64][0]);
		// onCreate counts before the unit table is loaded; loadData counts again: one monster row.
		assertEquals(1, GameSave.totalStages);
	}
}
