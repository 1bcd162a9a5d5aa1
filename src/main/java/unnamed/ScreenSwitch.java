package unnamed;

import android.view.Menu;

import j2ab.android.app.J2ABMIDletActivity;

/**
 * Shows one widget at a time for an app.
 */
public final class ScreenSwitch {
	private static ScreenSwitch current;
	final AppBase app;
	private Widget root;
	public Menu menu;

	private ScreenSwitch(AppBase app) {
		this.app = app;
	}

	/**
	 * The app's switch, made on the first call; its menu is the app's options menu.
	 */
	public static ScreenSwitch create(AppBase app) {
		// One switch at a time; a call for another app replaces it.
		if (current == null || current.app != app) {
			current = new ScreenSwitch(app);
		}
		// The menu is taken again on every call.
		current.menu = app.menu;
		return current;
	}

	public Widget getRoot() {
		return this.root;
	}

	/**
	 * Leaves the shown widget for the next one, on the UI thread.
	 */
	public void setCurrent(Widget next) {
		Widget left = this.root;
		// root changes at once, so getRoot returns next before the UI thread has shown it.
		this.root = next;
		J2ABMIDletActivity.c.runOnUiThread(new ScreenSwitchTask(this, left, next));
	}
}
