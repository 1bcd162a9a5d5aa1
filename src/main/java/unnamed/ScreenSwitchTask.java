package unnamed;

import android.view.View;

final class ScreenSwitchTask implements Runnable {
  private ScreenSwitch root;
  private Widget next;
  private Widget prev;

  ScreenSwitchTask(ScreenSwitch root, Widget next, Widget prev) {
    this.root = root;
    this.next = next;
    this.prev = prev;
  }

  /**
   * The next screen is detached and loses its canvas before the previous screen is attached and
   * given the menu. A null view, as from AlertDialogScreen, gets no focus.
   */
  @Override
  public final void run() {
    if(this.next != null) {
      this.next.setScreen((ScreenSwitch)null);
      this.next.detachCanvas();
    }

    View view = null;
    if(this.prev != null) {
      this.prev.setScreen(this.root);
      this.prev.attachMenu(this.root.menu);
      view = this.prev.getView();
    }

    if(view != null) {
      view.requestFocus();
    }

  }
}
