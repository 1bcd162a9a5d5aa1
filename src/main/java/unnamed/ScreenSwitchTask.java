package unnamed;

import android.view.View;

final class ScreenSwitchTask implements Runnable {
  private ScreenSwitch root;
  private Widget previous;
  private Widget next;

  ScreenSwitchTask(ScreenSwitch root, Widget previous, Widget next) {
    this.root = root;
    this.previous = previous;
    this.next = next;
  }

  /**
   * The previous screen is detached and loses its canvas before the next screen is attached and
   * given the menu. A null view, as from AlertDialogScreen, gets no focus.
   */
  @Override
  public final void run() {
    if(this.previous != null) {
      this.previous.setScreen(null);
      this.previous.detachCanvas();
    }

    View view = null;
    if(this.next != null) {
      this.next.setScreen(this.root);
      this.next.attachMenu(this.root.menu);
      view = this.next.getView();
    }

    if(view != null) {
      view.requestFocus();
    }

  }
}
