/*
 * Base for the app. The most recently constructed instance is kept in instance, which openAsset
 * uses to reach the activity's assets. pause and resume forward to subclass hooks. attachMenu
 * stores the menu and lets the root widget refresh its items.
 */
package unnamed;

import android.view.Menu;

import j2ab.android.app.J2ABMIDletActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class AppBase {
  public J2ABMIDletActivity activity = null;
  public static Properties defaultProperties;
  public AbstractPanel currentScreen = null;
  public static AppBase instance;
  public Menu menu;
  /**
   * Taken from defaultProperties at construction, so that field must be set before the constructor
   * runs.
   */
  public Properties properties = defaultProperties;

  public static InputStream openAsset(String path) {
    // Drops the first character, so "/img/a.png" opens asset "img/a.png"; an empty path throws.
    path = path.substring(1, path.length());
    InputStream stream = null;

    try {
      // Needs instance and its activity to be set; a missing asset yields null rather than an
      // exception.
      stream = instance.activity.getAssets().open(path);
    } catch (IOException e) {
    }

    return stream;
  }

  public AppBase() {
    instance = this;
  }

  protected abstract void onResume();

  public final void attachMenu(Menu menu) {
    this.menu = menu;
    ScreenSwitch screenSwitch = ScreenSwitch.create(this);
    Widget widget = screenSwitch.getRoot();

    if (widget != null) {
      widget.updateMenu(screenSwitch);
    }
  }

  protected abstract void onPause();

  public final void pause() {
    this.onPause();
  }

  public final void resume() {
    this.onResume();
  }
}
