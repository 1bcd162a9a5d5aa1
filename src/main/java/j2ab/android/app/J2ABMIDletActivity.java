package j2ab.android.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import com.hardwire.blob.Main;

import unnamed.AudioUtil;
import unnamed.GameRunner;

/**
 * The launcher activity: it shows the canvas, creates the game and runs it a frame at a time
 * while it is in front.
 */
public class J2ABMIDletActivity extends Activity {
	/** The running activity. */
	public static J2ABMIDletActivity c;
	/** Milliseconds between frames. */
	public static final int FRAME_MS = 33;
	private final Handler handler = new Handler(Looper.getMainLooper());
	public Main game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = this;
		AudioUtil.useMusicVolume();
		game = new Main(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		game.resume();
	}

	@Override
	protected void onPause() {
		// The game stops first, and then a frame that is already posted is dropped, so no tick
		// runs after the pause.
		game.pause();
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		game.attachMenu(menu);
		// Returning true shows the options menu.
		return true;
	}

	/** The screen's width in pixels. */
	public int b() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** Holds the screen's orientation while the tilt steers. */
	public void e() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	/** One frame of the game, and the next one posted, while the game runs. */
	public void j() {
		if (game.running) {
			game.screen.tick();
			// The 33 ms delay is counted from the end of this frame's work, so the game runs at
			// about 30 frames a second at most.
			handler.postDelayed(new GameRunner(), FRAME_MS);
		}
	}
}
