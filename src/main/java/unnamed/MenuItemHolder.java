/*
 * Carries the MenuItem made by AddMenuItemTask back to the screen on click.
 */
package unnamed;

import android.view.MenuItem;

public final class MenuItemHolder {
  MenuItem item;
}
