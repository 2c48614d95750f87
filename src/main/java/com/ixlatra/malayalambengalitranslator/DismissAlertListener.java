/*
 * Closes the dialog it is attached to when any of its buttons is pressed; which button is ignored.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

public final class DismissAlertListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

}
