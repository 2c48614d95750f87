/*
 * Closes the dialog when any of its buttons is pressed, whichever one it is, and does nothing
 * else.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.ixlatra.malayalambengalitranslator.AddLessonActivity;

public final class AddLessonDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
