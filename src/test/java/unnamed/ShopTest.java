package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shop 1 of the data set (tools/MakeShop.java): herbs (item 1, 8 G) in slot 0, bronze swords (weapon 1, 60 G) in slot 1. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/** Starts a new game (shop 1 stocks 10 herbs and 3 swords) and sets the gold. */
	private static Phone newGame(int gold) {
		Phone phone = FieldTest.newGame();
		GameSave.gold = gold;
		return phone;
	}

	/** A new game with the gold set, and shop 1 opened as script op 44 does. */
	private static Phone open(int gold) {
		Phone phone = newGame(gold);
		// Shop 1 is opened the way op 44 does it: start the shop, mark it active and switch to
		// scene 6.
		TitleScreen.start(1);
		TitleScreen.active = true;
		GameSave.scene = 6;
		// One frame brings the shop up before any key is pressed.
		return phone.frames(1);
	}

	@Test
	public void buyingTakesThePriceAddsTheItemAndLowersTheStock() {
		Phone phone = open(100);
		int herbs = GameSave.itemCounts[1], swords = GameSave.equipCounts[1];
		// The first CENTER enters the item list and the second buys a herb: 100 - 8 = 92 gold.
		phone.press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(92, GameSave.gold);
		assertEquals(herbs + 1, GameSave.itemCounts[1]);
		// The herb stock drops from 10 to 9.
		assertEquals(9, GameSave.shopStock[1][0]);
		// the equipment tab: the renderer shows the sword's stock line and who can equip it
		phone.press("BUTTON_A").press("DPAD_DOWN").press("DPAD_CENTER");
		// These slotCounts and menuValues entries are what the renderer shows for the sword.
		assertEquals(5, GameSave.slotCounts[0]);
		assertEquals(1001, GameSave.slotCounts[2]);
		assertEquals(3, GameSave.slotCounts[3]);
		assertEquals(1, TitleScreen.menuValues[4]);
		phone.press("DPAD_CENTER");
		// 92 - 60 = 32 gold after the sword.
		assertEquals(32, GameSave.gold);
		assertEquals(swords + 1, GameSave.equipCounts[1]);
		// The sword stock drops from 3 to 2.
		assertEquals(2, GameSave.shopStock[1][1]);
	}

	@Test
	public void buyingWithoutEnoughGoldIsRefused() {
		// 59 gold is one short of the sword's 60, so gold, count and stock must all stay as they
		// were.
		Phone phone = open(59);
		int swords = GameSave.equipCounts[1];
		phone.press("DPAD_DOWN").press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(59, GameSave.gold);
		assertEquals(swords, GameSave.equipCounts[1]);
		assertEquals(3, GameSave.shopStock[1][1]);
	}

	@Test
	public void anItemOutOfStockCannotBeBought() {
		Phone phone = open(100);
		// The stock is emptied after opening, so the shop already on screen must refuse the herb.
		GameSave.shopStock[1][0] = 0;
		int herbs = GameSave.itemCounts[1];
		phone.press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(100, GameSave.gold);
		assertEquals(herbs, GameSave.itemCounts[1]);
		assertEquals(0, GameSave.shopStock[1][0]);
	}

	@Test
	public void leavingReturnsToTheScriptThatOpenedTheShop() {
		Phone phone = newGame(100);
		// Script 10 opens a shop. One frame later the scene is 6 and the shop is active.
		ScriptRunner.loadScript(10);
		GameSave.scene = 5;
		phone.frames(1);
		assertEquals(6, GameSave.scene);
		assertTrue(TitleScreen.active);
		// into the item list, back to the tabs, out of the shop; the script then ends on the field
		phone.press("DPAD_CENTER").press("BUTTON_A").press("BUTTON_A");
		assertFalse(TitleScreen.active);
		// One more frame lets the script finish and return to the field, scene 3.
		phone.frames(1);
		assertEquals(3, GameSave.scene);
	}
}
