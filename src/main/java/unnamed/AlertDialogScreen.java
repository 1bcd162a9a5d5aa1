/*
 * Panel whose content is a cancelable AlertDialog, built on attach and dropped on detach; it has
 * no view of its own.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public final class AlertDialogScreen extends AbstractPanel {
  AlertDialog dialog;

  @Override
  public final void attachToActivity(AppBase appBase) {
    AlertDialog.Builder builder = new AlertDialog.Builder(appBase.activity);
    builder.setCancelable(true);
    // create only builds the dialog; nothing here shows it.
    this.dialog = builder.create();
  }

  @Override
  public final void detachCanvas() {
    this.dialog = null;
  }

  @Override
  public final View getView() {
    return null;
  }
}
