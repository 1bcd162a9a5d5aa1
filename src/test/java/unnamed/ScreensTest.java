/*
 * Drives ScreenSwitch against a set-up activity and a RoboMenu. Board is a CanvasScreen that
 * ignores pointers and painting and only records the menu item last clicked. The tests check that
 * the options menu shows the current screen's items once, even when it is prepared more than once,
 * and that a click reaches the screen. They also check that switching to an alert and back
 * restores the canvas, its focus and the menu contents.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.hardwire.gishreloaded.free_mg.R;

import j2ab.android.app.J2ABMIDletActivity;

import javax.microedition.lcdui.CanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
  static class Board extends CanvasScreen {
    /**
     * Stays null until onMenuItem is called.
     */
    MenuItemHolder clicked;

    public void onPointerPressed(int x, int y, int pointer) {}

    public void onPointerReleased(int x, int y, int pointer) {}

    public void onPointerDragged(int x, int y, int pointer) {}

    protected void paint(Graphics g) {}

    @Override
    public void onMenuItem(MenuItemHolder holder) {
      clicked = holder;
    }
  }

  private J2ABMIDletActivity activity;
  private ScreenSwitch screens;
  private RoboMenu menu;
  private final Board board = new Board();

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
    screens = ScreenSwitch.create(AppBase.instance);
    menu = new RoboMenu(activity);
  }

  @Test
  public void optionsMenuHoldsTheScreensItemsAndAClickReachesIt() {
    MenuItemHolder first = new MenuItemHolder(), second = new MenuItemHolder();
    board.items.addElement(first);
    board.items.addElement(second);
    screens.setCurrent(board);
    activity.onPrepareOptionsMenu(menu);
    // The menu is prepared each time it opens; it must not gather copies.
    activity.onPrepareOptionsMenu(menu);
    // Preparing twice still gives 2 items, so preparing the menu does not add copies of items
    // already shown.
    assertEquals(2, menu.size());
    // Distinct ids let a click be traced back to its own holder.
    assertNotEquals(first.item.getItemId(), second.item.getItemId());
    ((RoboMenuItem) second.item).click();
    assertSame(second, board.clicked);
  }

  @Test
  public void switchToAnAlertAndBackFocusesTheCanvasAgain() {
    activity.onPrepareOptionsMenu(menu);
    screens.setCurrent(board);
    CanvasView view = activity.findViewById(R.id.canvas);
    assertSame(board, view.a);
    assertTrue(view.isFocused());

    AlertDialogScreen alert = new AlertDialogScreen();
    MenuItemHolder dismiss = new MenuItemHolder();
    alert.items.addElement(dismiss);
    screens.setCurrent(alert);
    assertNotNull(alert.dialog);
    // While the alert is shown, the board has no view.
    assertNull(board.getView());
    // The menu now holds only the alert's one item.
    assertEquals(1, menu.size());
    assertSame(dismiss.item, menu.getItem(0));
    // Something else takes the focus while the alert is up.
    View other = new View(activity);
    other.setFocusableInTouchMode(true);
    ((ViewGroup) view.getParent()).addView(other);
    // Another focusable view takes the focus, so switching back must refocus the canvas rather
    // than find it still focused.
    other.requestFocus();
    assertFalse(view.isFocused());

    screens.setCurrent(board);
    assertNull(alert.dialog);
    assertSame(board, view.a);
    assertTrue(view.isFocused());
    // The board holds no items in this test, so its menu comes back empty.
    assertEquals(0, menu.size());
  }
}
