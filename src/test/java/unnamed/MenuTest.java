package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The field menu (scene 4) with the items of tools/MakeItems.java: herb (item 1), bronze sword (weapon 1), heal (move 1). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/** Starts a new game (two members with 40 max HP and 10 MP), leaves the leader (who knows heal) at 10 HP and opens the menu with its key. */
	private static Phone open() {
		Phone phone = FieldTest.newGame();
		PlayerCharacter leader = GameSave.slots[0];
		leader.hp = 10;
		return phone.press("BUTTON_A");
	}

	@Test
	public void equippingAWeaponChangesTheStatsShown() {
		Phone phone = open();
		PlayerCharacter member = GameSave.slots[0];
		GameSave.equipCounts[1] = 1;
		int attack = member.stats[0];
		// Equip, the weapon slot, then the sword below "remove": the preview shows the attack it gives
		phone.press("DPAD_DOWN").press("DPAD_DOWN").press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_DOWN");
		assertEquals(50, MoveDataTable.menuMode);
		// The bronze sword adds 8 attack; the preview shows it before the stats change.
		assertEquals(attack + 8, member.previewStats[0]);
		assertEquals(attack, member.stats[0]);
		phone.press("DPAD_CENTER");
		assertEquals(1, member.equipment[0]);
		assertEquals(attack + 8, member.stats[0]);
		assertEquals(0, GameSave.equipCounts[1]);
		// and taking it off again puts it back in the bag
		phone.press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(0, member.equipment[0]);
		assertEquals(attack, member.stats[0]);
		assertEquals(1, GameSave.equipCounts[1]);
	}

	@Test
	public void aHealingItemHealsAndIsUsedUp() {
		Phone phone = open();
		GameSave.itemCounts[1] = 2;
		phone.press("DPAD_DOWN").press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_CENTER");
		// 10 + 50 is capped at the 40 max HP.
		assertEquals(40, GameSave.slots[0].hp);
		assertEquals(1, GameSave.itemCounts[1]);
		// on a member at full HP it does nothing and is kept
		phone.press("DPAD_CENTER");
		assertEquals(1, GameSave.itemCounts[1]);
	}

	@Test
	public void healCastOnTheFieldHealsAndCostsMp() {
		Phone phone = open();
		PlayerCharacter member = GameSave.slots[0];
		phone.press("DPAD_UP").press("DPAD_UP").press("DPAD_UP").press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_CENTER");
		assertEquals(40, member.hp);
		// Heal costs 10 - 6 = 4 MP and brings 10 HP up to 40.
		assertEquals(6, member.mp);
	}

	@Test
	public void eachMembersStatusCanBeLookedAtAndTheMenuClosesBackToTheField() {
		Phone phone = open();
		assertEquals(4, GameSave.scene);
		phone.press("DPAD_CENTER").press("DPAD_RIGHT").press("DPAD_RIGHT").press("DPAD_RIGHT").press("DPAD_DOWN");
		assertEquals(1, MoveDataTable.menuMode);
		assertEquals(1, MoveDataTable.selection[0]);
		assertEquals(3, MoveDataTable.selection[6]);
		// The first A leaves the status page, the second closes the menu.
		phone.press("BUTTON_A").press("BUTTON_A");
		assertEquals(3, GameSave.scene);
	}

	@Test
	public void changingThePartyOrderKeepsTheLeadersPlaceOnTheMap() {
		Phone phone = open();
		PlayerCharacter leader = GameSave.slots[0], second = GameSave.slots[1];
		int x = leader.tileX, y = leader.tileY;
		phone.press("DPAD_UP").press("DPAD_UP").press("DPAD_CENTER").press("DPAD_CENTER").press("DPAD_DOWN").press("DPAD_CENTER");
		assertEquals(second, GameSave.slots[0]);
		assertEquals(leader, GameSave.slots[1]);
		// The new leader takes the old leader's tile.
		assertEquals(x, second.tileX);
		assertEquals(y, second.tileY);
	}
}
