/*
 * Keeps the AlertDialog passed to its constructor and dismisses it on every click, for use as a
 * dialog button's listener.
 */
package com.ixlatra.malayalambengalitranslator;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

//This closes the dialog it is called from
public final class DismissClickListener implements View.OnClickListener{
  public final AlertDialog dialog;
  public DismissClickListener(AlertDialog dialog){
    this.dialog = dialog;
  }
  @Override
  public final void onClick(View v){
    dialog.dismiss();
  }
}
