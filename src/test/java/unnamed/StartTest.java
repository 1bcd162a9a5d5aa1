/*
 * Launches the game activity on the host runner and checks its frame loop, using frames(n) to let
 * the game run for n frame periods of main-looper time. The tests cover the blob's fall and rest
 * on the level, the back key finishing the activity, pause and resume stopping and restarting
 * frames, and the options menu pausing and resuming the level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.hardwire.blob.Main;

import j2ab.android.app.J2ABMIDletActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/**
	 * The cast makes the multiplication run in long, so large frame counts cannot overflow int
	 * milliseconds; SoundTiltTest reuses this helper.
	 */
	static void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) J2ABMIDletActivity.FRAME_MS * n));
	}

	@Test
	public void launchingRunsFramesAndTheBlobFallsAndRestsOnTheLevel() {
		J2ABMIDletActivity activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
		Main game = activity.game;
		// Building the activity stores it in the static field c.
		assertSame(activity, J2ABMIDletActivity.c);
		Bot player = game.stage.bots[0];
		// Shifting right by 10 turns the fixed-point position into pixels.
		int startY = player.body.position().y >> 10;
		frames(150);
		assertTrue(game.screen.frames >= 150);
		// The level's view and the hud's layer have the canvas's size, not the display's.
		assertEquals(game.screen.getView().getHeight(), game.view.viewHeight);
		assertEquals(game.view.viewHeight, game.stage.scene.bitmap.getHeight());
		int y = player.body.position().y >> 10;
		assertTrue("fell from " + startY + " to " + y, y > startY + 20);
		// The ground's top is row 12, at 384 px; the blob's radius is 24 px.
		assertEquals(360, y, 8);
		// Over 10 more frames y may move by at most 2 px, and bit 0 of the body's flags must be
		// set.
		frames(10);
		assertEquals(y, player.body.position().y >> 10, 2);
		assertTrue((player.body.flags & 1) != 0);
		assertFalse(player.isDead());
	}

	@Test
	public void backOnTheRunningGameFinishesTheActivity() {
		J2ABMIDletActivity activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
		frames(5);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full press of back, down then up, while the game runs must finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pausingStopsTheFramesAndResumingGoesOn() {
		ActivityController<J2ABMIDletActivity> controller = Robolectric.buildActivity(J2ABMIDletActivity.class).setup();
		GameScreen screen = controller.get().game.screen;
		controller.pause();
		// The counter read after pause must stay the same through 30 frames of looper time, and
		// after resume it must change.
		int frames = screen.frames;
		frames(30);
		assertEquals(frames, screen.frames);
		controller.resume();
		frames(30);
		assertNotEquals(frames, screen.frames);
	}

	@Test
	public void theOptionsMenuPausesTheLevelAndGoesOn() {
		J2ABMIDletActivity activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
		Main game = activity.game;
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Pause", menu.getItem(0).getTitle().toString());
		// The platform's phase serves as the gauge of whether the level is running.
		Oscillator platform = game.stage.platforms[0];
		platform.setDirection((byte) 0, 1);
		((RoboMenuItem) menu.getItem(0)).click();
		frames(10);
		// The same menu item toggles: the first click sets mode 1 and freezes the phase, and the
		// second sets mode 0 and lets the phase advance again.
		assertEquals(1, game.mode);
		int phase = platform.phase;
		frames(10);
		assertEquals(phase, platform.phase);
		((RoboMenuItem) menu.getItem(0)).click();
		frames(10);
		assertEquals(0, game.mode);
		assertTrue(platform.phase > phase);
	}
}
