/*
 * Passes a menu click to its screen along with the item's holder.
 */
package unnamed;

import android.view.MenuItem;

final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
  private Widget screen;
  private MenuItemHolder holder;

  public MenuClickListener(Widget widget, MenuItemHolder holder) {
    this.screen = widget;
    this.holder = holder;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    this.screen.onMenuItem(this.holder);
    // Returning false leaves the click unconsumed, so other handlers may still run.
    return false;
  }
}
