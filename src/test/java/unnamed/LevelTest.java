/*
 * Each test starts the game activity, takes bot 0 as the player, and runs 40 frames before acting.
 * It then drives the player through key events, touch events or direct placement and checks the
 * stage, score, energy, sounds or saved files. Positions carry 10 fractional bits, so >> 10 gives
 * pixels, and the level's cells are 32 px. The sounds list gathers every MediaPlayer the game
 * creates, so a test can count and inspect them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StartTest.frames;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.hardwire.blob.Main;

import j2ab.android.app.J2ABMIDletActivity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays level 1 from its start, with keys as a user presses them.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	private Main game;
	private Bot player;
	private final List<MediaPlayer> sounds = new ArrayList<>();

	@Before
	public void start() {
		// Every sound source reports a 1000 ms length and no preparation delay, so the host's
		// players can start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		game = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get().game;
		player = game.stage.bots[0];
		frames(40);
	}

	private void key(int action, int keyCode) {
		// Dispatches through the game's view, the same path a device key press takes.
		game.screen.getView().dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/** Rolls right, holding the key, until the blob's centre passes x pixels or time is up. */
	private void rollRightTo(int x) {
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The 600-frame cap ends the loop even if the blob gets stuck before reaching x.
		for (int i = 0; i < 600 && player.body.position().x >> 10 < x; i++) {
			frames(1);
		}
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	/** Puts the blob at x, y pixels, still. */
	static void place(Bot bot, int x, int y) {
		// The centre is taken once, so every node moves by the same offset and the blob keeps its
		// shape.
		Vector2 at = bot.body.position();
		for (int i = 0; i < bot.body.nodes.length; i++) {
			Node n = bot.body.nodes[i];
			n.position.translate((x << 10) - at.x, (y << 10) - at.y);
			// Setting previous equal to position removes the motion carried over from the last
			// step.
			n.previous.copyFrom(n.position);
		}
	}

	@Test
	public void theBlobPicksUpEnergyAndScoreWithASound() {
		player.energy = 0x10000;
		rollRightTo(150);
		assertEquals(-1, game.stage.tiles[1][4][11]);
		// Starting from 0x10000, the one pickup adds 0x2800, giving 0x12800.
		assertEquals(0x10000 + 0x2800, player.energy);
		assertEquals(1, sounds.size());
		assertTrue(sounds.get(0).isPlaying());
		rollRightTo(230);
		assertEquals(-1, game.stage.tiles[1][6][11]);
		assertEquals(10, game.stage.scores[0]);
	}

	@Test
	public void aUnitChasesTheBlobAndHurtsIt() {
		MapUnit unit = game.stage.units[0];
		int unitX = unit.body.particle.position.x;
		place(player, 200, 360);
		frames(120);
		assertTrue(unit.body.particle.position.x < unitX);
		// Energy has dropped below 0x19000, the amount Play prints as 100%.
		assertTrue(player.energy < 0x19000);
		// The hit is felt: the device vibrates for a step of the pulse.
		Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(Main.pulseLength / Main.pulseSteps, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void theAttackKeyPressedAgainstAUnitBreaksItForScore() {
		MapUnit unit = game.stage.units[0];
		// Places the blob 32 px to the left of the unit's centre, on the row at y 360.
		place(player, (unit.body.particle.position.x >> 10) - 32, 360);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		frames(10);
		assertTrue(unit.isIdle());
		assertEquals(30, game.stage.scores[0]);
	}

	@Test
	public void theJumpKeyAgainstTheLeftWallRollsTheBlob() {
		place(player, 40, 330);
		frames(30);
		double from = angleOfFirstNode();
		// Resting on the wall it faces left, a little down, and so turns towards the key.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		frames(20);
		// atan2 gives radians, so the change of node 0's angle around the centre is converted to
		// degrees before comparing.
		assertTrue(Math.toDegrees(from - angleOfFirstNode()) > 18);
	}

	private double angleOfFirstNode() {
		Vector2 c = player.body.position();
		return Math.atan2(player.body.nodes[0].position.y - c.y, player.body.nodes[0].position.x - c.x);
	}

	@Test
	public void aBlobInTheWaterFloatsAtItsSurface() {
		place(player, 21 * 32, 420);
		// The blob starts at x 672 px, and the water row found from its bounds is 12.
		assertEquals(12, game.stage.waterRow(player.body.bounds()));
		frames(150);
		// The surface is row 12's top, 384 px: the blob floats there, partly under.
		int y = player.body.position().y >> 10;
		assertTrue("floats at " + y, y > 360 && y < 400);
	}

	@Test
	public void aBlobFallingFastOntoAUnitBreaksItForScore() {
		MapUnit unit = game.stage.units[0];
		Vector2 at = unit.body.particle.position;
		// Places the blob straight above the unit, high up at y 60, so it falls onto the unit.
		place(player, at.x >> 10, 60);
		frames(60);
		assertTrue(unit.isIdle());
		assertEquals(30, game.stage.scores[0]);
	}

	@Test
	public void touchesOnTheThirdsOfTheScreenSteerTheBlob() {
		android.view.View view = game.screen.getView();
		int width = game.screen.getScaledWidth();
		// A touch 5 px from the right edge steers right, moving it to the middle switches to up,
		// and lifting it releases every direction.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, width - 5, 100, 0));
		assertTrue(player.wantsRight);
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, width / 2, 100, 0));
		assertTrue(player.wantsUp && !player.wantsRight);
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, width / 2, 100, 0));
		assertFalse(player.wantsUp || player.wantsLeft || player.wantsRight);
	}

	@Test
	public void aLineIsClearOnlyWhereNoSolidCellStands() {
		PlayerState hud = game.stage.hud;
		// Arguments carry 15 fractional bits, so n << 15 is cell n. A line along row 5 from cell 2
		// to cell 30 is clear; a column from row 5 to row 13 is not. A zero-length line is clear
		// in cell (5, 11) but not in the solid cell (5, 12).
		assertTrue(hud.lineClear(2 << 15, 5 << 15, 30 << 15, 5 << 15));
		assertFalse(hud.lineClear(2 << 15, 5 << 15, 2 << 15, 13 << 15));
		assertFalse(hud.lineClear(5 << 15, 12 << 15, 5 << 15, 12 << 15));
		assertTrue(hud.lineClear(5 << 15, 11 << 15, 5 << 15, 11 << 15));
	}

	@Test
	public void aModuleStandsAndIsDrawn() {
		TrackView module = game.stage.tracks[0];
		frames(60);
		Vector2 at = module.body.position();
		// After settling, the module's centre lies within 2 px of cell 12's middle in x and within
		// 3 px of cell 11's middle in y.
		assertEquals(12 * 32 + 16, at.x >> 10, 2);
		assertEquals(11 * 32 + 16, at.y >> 10, 3);
		place(player, 12 * 32, 300);
		frames(2);
		Bitmap frame = Bitmap.createBitmap(game.view.viewWidth, game.view.viewHeight, Bitmap.Config.ARGB_8888);
		game.screen.paint(new Graphics(frame));
		// Converts world pixels to frame pixels by subtracting the view's left and top.
		int x = (at.x >> 10) - game.view.left, y = (at.y >> 10) - game.view.top;
		assertEquals(-12699344, frame.getPixel(x - 8, y + 8));
	}

	@Test
	public void aSwitchMovesThePlatformAndItCarriesTheBlob() {
		Oscillator platform = game.stage.platforms[0];
		place(player, 15 * 32 + 16, 340);
		frames(10);
		assertTrue(platform.running);
		// The first placement stands the blob on the switch, which starts the platform; the blob
		// is then moved onto the platform.
		place(player, 17 * 32 + 48, 350);
		frames(20);
		int blobX = player.body.position().x >> 10, edgeX = platform.path.offset.x >> 10;
		frames(40);
		int moved = (platform.path.offset.x >> 10) - edgeX;
		assertTrue(moved > 20);
		// The blob must have moved as far as the platform, within 8 px.
		assertEquals(moved, (player.body.position().x >> 10) - blobX, 8);
	}

	@Test
	public void theExitFinishesTheLevelAndRecordsIt() {
		GameState level = game.stage;
		place(player, 37 * 32 + 16, 360);
		frames(3);
		// Reaching the exit replaces the stage object and writes blob1.dat to the save directory.
		assertNotSame(level, game.stage);
		assertTrue(new File(game.saves.directory, "blob1.dat").exists());
		assertEquals(1, game.nextLevel());
	}

	@Test
	public void deathStartsTheLevelAgain() {
		GameState level = game.stage;
		// Damage equal to the full 0x19000 kills the blob. After 110 frames a new stage exists and
		// its player is alive.
		player.damage(0x19000);
		assertTrue(player.isDead());
		frames(110);
		assertNotSame(level, game.stage);
		assertFalse(game.stage.bots[0].isDead());
	}
}
