/*
 * Adds one untitled menu item for a screen, routes its clicks back to that screen, and records the
 * item in the holder.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

final class AddMenuItemTask implements Runnable {
  private Widget screen;
  private Menu menu;
  private MenuItemHolder holder;

  AddMenuItemTask(Widget screen, Menu menu, MenuItemHolder holder) {
    this.screen = screen;
    this.menu = menu;
    this.holder = holder;
  }

  @Override
  public final void run() {
    // The post-increment gives each item a distinct id from the screen's shared counter.
    int itemId = this.screen.nextItemId++;
    MenuItem item = this.menu.add(0, itemId, 0, null);
    item.setOnMenuItemClickListener(new MenuClickListener(this.screen, this.holder));
    this.holder.item = item;
  }
}
