package j2ab.android.app;

import android.app.Activity;

/**
 * The launcher activity.
 */
public class J2ABMIDletActivity extends Activity {
	/** The running activity. */
	public static J2ABMIDletActivity c;

	public int b() {
		return getWindow().getDecorView().getWidth();
	}

	public void e() {}

	public void j() {}
}
