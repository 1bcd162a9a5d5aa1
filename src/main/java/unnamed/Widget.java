package unnamed;

import android.view.Menu;
import android.view.View;

import j2ab.android.app.J2ABMIDletActivity;

import java.util.Vector;

/**
 * Something the activity shows: a canvas, a panel or an alert.
 */
public abstract class Widget {
	/** Id of the next options-menu item of this screen. */
	int nextItemId;
	/** This screen's options-menu items. */
	final Vector items = new Vector();

	public abstract void attachToActivity(AppBase app);

	public abstract void detachCanvas();

	public abstract View getView();

	public int getScaledWidth() {
		View view = this.getView();
		// A view not yet laid out reports width 0, so the fallback is used then too.
		return view != null && view.getWidth() > 0 ? view.getWidth() : J2ABMIDletActivity.c.b();
	}

	public int getScaledHeight() {
		View view = this.getView();
		// Falls back to the display's height in pixels.
		return view != null && view.getHeight() > 0 ? view.getHeight() : J2ABMIDletActivity.c.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Attaches this widget to the switch's app; null does nothing.
	 */
	public void setScreen(ScreenSwitch screenSwitch) {
		if (screenSwitch != null) {
			this.attachToActivity(screenSwitch.app);
		}
	}

	/**
	 * Adds an item for each of this screen's holders to the menu, on the UI thread.
	 */
	public void attachMenu(Menu menu) {
		if (menu == null) {
			return;
		}
		// The menu is cleared and ids restart from 0 here; the items themselves are added through
		// the UI thread.
		menu.clear();
		this.nextItemId = 0;
		for (int i = 0; i < this.items.size(); i++) {
			J2ABMIDletActivity.c.runOnUiThread(new AddMenuItemTask(this, menu, (MenuItemHolder) this.items.elementAt(i)));
		}
	}

	public void updateMenu(ScreenSwitch screenSwitch) {
		// A switch without a menu leaves nothing to attach.
		this.attachMenu(screenSwitch.menu);
	}

	/**
	 * Called when one of this screen's menu items is clicked.
	 */
	public void onMenuItem(MenuItemHolder holder) {}
}
