/*
 * When run, replaces the host activity's content with the canvas layout.
 */
package unnamed;

import com.hardwire.gishreloaded.free_mg.R;

final class SetCanvasLayoutTask implements Runnable {
  private AppBase host;

  SetCanvasLayoutTask(AppBase host) {
    this.host = host;
  }

  @Override
  public final void run() {
    this.host.activity.setContentView(R.layout.canvas);
  }
}
