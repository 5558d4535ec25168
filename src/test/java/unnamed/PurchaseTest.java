package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The full-version purchase offered by script 11 (opcode 36) against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/** Starts a new game as a trial, with the stand-in answering paid or not, and runs the offer as an event does. */
	private static Phone offer(boolean paid) {
		Phone phone = FieldTest.newGame();
		BillingClient.answerPaid(paid);
		// Event 50 and unlockFlags start cleared, so any change asserted later can only come from
		// this offer.
		GameUtils.clearEvent(50);
		GameSave.unlockFlags = 0;
		ScriptRunner.loadScript(11);
		// Scene 5 makes the loaded script run on the following frames.
		GameSave.scene = 5;
		phone.until(() -> ScriptRunner.messageOpened);
		phone.press("DPAD_CENTER");
		return phone;
	}

	/** The stand-in is static: later tests get it answering unpaid again. */
	@After
	public void answerUnpaidAgain() {
		BillingClient.answerPaid(false);
	}

	@Test
	public void anUnpaidAnswerEndsTheOfferAndLeavesTheGameATrial() {
		Phone phone = offer(false);
		// the bridge held, as while the game is paused: the request stays open and its lamp lit
		GameSave.bridge.active = false;
		phone.press("DPAD_CENTER");
		// Bit 2 of the mode is the lamp. Waiting for it, then five more frames, shows that it
		// stays lit while the bridge is held.
		phone.until(() -> (GameRenderer.mode & 2) != 0);
		phone.frames(5);
		assertTrue((GameRenderer.mode & 2) != 0);
		// Releasing the bridge lets the refused answer through.
		GameSave.bridge.active = true;
		// the refused answer ends the offer: back on the field, the leader walks again
		phone.until(() -> GameSave.scene == 3);
		assertEquals(0, GameRenderer.mode & 6);
		FieldTest.step(phone, "DPAD_UP");
		FieldTest.assertAt(10, 5, 6);
		assertFalse(GameUtils.isEventSet(50));
		assertEquals(0, GameSave.unlockFlags);
		assertFalse(ItemTable.prefs.contains("purchased"));
	}

	@Test
	public void aPaidAnswerUnlocksTheFullVersionAndKeepsItInThePreferences() {
		Phone phone = offer(true);
		phone.press("DPAD_CENTER");
		phone.until(() -> GameSave.scene == 3);
		assertEquals(0, GameRenderer.mode & 6);
		assertTrue(GameUtils.isEventSet(50));
		assertEquals(1, GameSave.unlockFlags);
		// Restarting the app shows that the purchase survives in the preferences, not only in
		// memory.
		Phone.start();
		assertEquals(1, ItemTable.prefs.getInt("purchased", 0));
	}
}
