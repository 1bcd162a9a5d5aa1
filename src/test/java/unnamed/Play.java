package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.hardwire.blob.Main;

import j2ab.android.app.J2ABMIDletActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game in its host, Robolectric, and lets it run: `mvn -B test -Dtest=Play
 * -Dframes=300`. Prints what happened once a second of game time and saves the last frame as
 * target/play.png. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		// -Dframes sets how many frames run, 300 by default.
		int frames = Integer.getInteger("frames", 300);
		// The host's media player plays any sound it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		J2ABMIDletActivity activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
		Main game = activity.game;
		Bitmap bitmap = null;
		int painted = 0;
		// Frames per second of game time follow from the frame length in ms.
		int perSecond = 1000 / J2ABMIDletActivity.FRAME_MS;
		while (game.screen.frames < frames) {
			// This advances the main looper by one frame's time and runs whatever falls due in it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(J2ABMIDletActivity.FRAME_MS));
			// The host has no surface, so each frame is also painted here, on a bitmap of the view's
			// size, which the level has from its first frame on.
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(game.view.viewWidth, game.view.viewHeight, Bitmap.Config.ARGB_8888);
			}
			game.screen.paint(new Graphics(bitmap));
			painted++;
			// A line is printed at each whole second and once at the end.
			if (game.screen.frames % perSecond == 0 || game.screen.frames >= frames) {
				Bot player = game.stage.bots[0];
				Vector2 at = player.body.position();
				System.out.printf("second %d: frames run %d, painted %d, level %d, player at (%d, %d) px, energy %d%%, state %d%s%n",
						game.screen.frames / perSecond, game.screen.frames, painted, game.stage.level, at.x >> 10, at.y >> 10,
						player.energy * 100 / 0x19000, game.stage.nextScene, player.isDead() ? ", dead" : "");
			}
		}
		// The target directory is created if absent before the PNG is written.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/play.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("last frame saved as target/play.png");
	}
}
