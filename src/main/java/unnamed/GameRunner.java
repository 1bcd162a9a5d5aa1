package unnamed;

import j2ab.android.app.J2ABMIDletActivity;

/**
 * Runnable that hands control to the running activity.
 */
public final class GameRunner implements Runnable {

	/**
	 * Delegates to the running activity's entry point.
	 */
	@Override
	public final void run() {
		J2ABMIDletActivity.c.j();
	}
}
