package app.callbacks;

import android.content.DialogInterface;

import com.ixlatra.malayalambengalitranslator.MatchGameActivity;

import androidx.appcompat.app.AlertDialog;

/**
 * When the held dialog is cancelled, such as by the back key, it dismisses that dialog and then
 * calls the match game activity's onBackPressed, so cancelling also leaves the game screen.
 */
public final class MatchGameCancelListener implements DialogInterface.OnCancelListener
{
  public final MatchGameActivity activity;
  public final AlertDialog dialog;

  public MatchGameCancelListener(MatchGameActivity activity, AlertDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    dialog.dismiss();

    activity.onBackPressed();
  }
}
