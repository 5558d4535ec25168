package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music, sound effects, pause/resume and the on-screen buttons. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private InputState bridge;

	@Before
	public void setUp() {
		// Every media source reports 60000 ms and no preparation delay, so players start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		GameSave.soundDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sound");
		// This is the same -9 that stopMusic leaves in Game.currentBgm (checked at the end of the
		// first test).
		Battle.play(-9);
		// With music level 7 the music plays at volume 1.0. With effect level 4 the effect volume
		// is 4/7, about 0.571.
		Battle.levels[0] = 7;
		Battle.levels[1] = 4;
		bridge = new InputState();
		bridge.grid = new int[30][5];
		// Game code reaches the bridge through GameSave, so commands queue here. runCommands then
		// runs them on the test thread.
		GameSave.bridge = bridge;
	}

	@Test
	public void bgmStartsSwitchesAndStops() {
		bridge.send(2, 5, 0);
		bridge.runCommands();
		// The first player is kept, so the track change can be shown to build a new player.
		MediaPlayer first = Battle.player;
		assertTrue(first.isPlaying());
		assertTrue(Battle.musicOn);
		assertEquals(5, Game.currentBgm);
		assertTrue(Battle.source.endsWith("sound/bgm5.wav"));
		assertEquals(1f, shadowOf(first).getLeftVolume(), 0f);

		// The script's track change (op 13) goes through post with a number.
		bridge.post(2, (short) 7);
		// A track change by post takes effect only once the commands run.
		bridge.runCommands();
		assertNotSame(first, Battle.player);
		assertTrue(Battle.player.isPlaying());
		assertEquals(7, Game.currentBgm);

		// A map's track.
		GameSave.mapId = 3;
		// Map 3's track number sits at index 2 of its stage row.
		GameData.stageData[3][2] = 9;
		GameUtils.playStageMusic();
		bridge.runCommands();
		assertEquals(9, Game.currentBgm);
		assertTrue(Battle.source.endsWith("bgm9.wav"));

		// Op 85 reads the playback position through UiTask 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After the clock is advanced 1500 ms, UiTask 4 copies the playback position, 1500, into
		// Game.timer.
		new UiTask(null, 4).run();
		assertEquals(1500L, Game.timer);

		// A sound effect has its own player at the SE volume; the music plays on.
		Game.playSe(8);
		bridge.runCommands();
		assertTrue(Battle.effect.isPlaying());
		// The effect volume is 4/7, from effect level 4 over music level 7.
		assertEquals(4 / 7f, shadowOf(Battle.effect).getLeftVolume(), 0f);
		assertTrue(Battle.player.isPlaying());

		GameUtils.stopMusic();
		bridge.runCommands();
		// Stopping releases the player and resets currentBgm to -9.
		assertNull(Battle.player);
		assertFalse(Battle.musicOn);
		assertEquals(-9, Game.currentBgm);
	}

	@Test
	public void pauseThenResumeRestartsTheMusicAndRebuildsTextures() {
		Phone phone = FieldTest.newGame();
		// through the activity's own worker, after the field music it may still have queued
		phone.activity.gameState.send(2, 13, 0);
		phone.until(() -> Game.currentBgm == 13);
		// an object in the map's last cells, with a texture of its own
		Effect object = GameSave.cells[170];
		// Sprite 64 gives the object its own texture, which must also come back after resume.
		object.spriteId = 64;
		object.load();
		phone.activity.onPause();
		assertNull(Battle.player);
		assertFalse(phone.activity.gameState.active);
		assertTrue(GameRenderer.texturesLost);
		// Pausing invalidates the texture ids; -1 marks one as gone.
		assertEquals(-1, GameRenderer.textureIds[2]);

		phone.activity.onResume();
		assertTrue(Battle.player.isPlaying());
		assertEquals(13, Game.currentBgm);
		assertTrue(phone.activity.gameState.active);
		// The next frame rebuilds the textures.
		phone.frames(1);
		assertFalse(GameRenderer.texturesLost);
		// Rebuilt ids are positive again, for the shared sheet and for the object's own texture.
		assertTrue(GameRenderer.textureIds[2] > 0);
		assertTrue(GameRenderer.textureIds[object.textureId] > 0);
	}

	@Test
	public void touchOnAButtonMovesThePartyLikeItsKey() {
		Phone phone = FieldTest.newGame();
		// 854x480 surface: screen mode 2 (rows 16..23), one pixel per layout unit; row 19 is "right" at {143, 287, 36, 96}.
		assertEquals(2, GameSave.screenMode);
		// Row 19's rect covers x 143..179 and y 287..383, so (160, 330) falls inside "right".
		phone.tap(160, 330);
		phone.until(() -> BattleState.leaderStep == 0);
		FieldTest.assertAt(10, 6, 7);
		// After the tap no input bit is left set and input is not locked.
		assertEquals(0, GameSave.inputBits);
		assertFalse(GameSave.inputLocked);
		// A touch beside the buttons presses nothing.
		phone.tap(400, 200);
		// The 20 frames would be enough for a step, so an unchanged tile means nothing was
		// pressed.
		phone.frames(20);
		FieldTest.assertAt(10, 6, 7);
	}

	@Test
	public void aButtonHeldWithAFingerIsDrawnUntilTheLift() {
		Phone phone = FieldTest.newGame();
		// "right" (row 19) from the button texture at its art column: {texture, crop u, v, w, h}
		int[] r = GameRenderer.spriteRects[19];
		// The crop starts at v + h with height -h, which matches how the renderer records this
		// button.
		int[] button = {GameRenderer.textureIds[1], r[5], r[6] + r[3], r[2], -r[3]};
		phone.touch(MotionEvent.ACTION_DOWN, 160, 330);
		assertTrue(phone.drawn.stream().anyMatch(d -> Arrays.equals(d, button)));
		phone.touch(MotionEvent.ACTION_UP, 160, 330);
		assertFalse(phone.drawn.stream().anyMatch(d -> Arrays.equals(d, button)));
	}
}
