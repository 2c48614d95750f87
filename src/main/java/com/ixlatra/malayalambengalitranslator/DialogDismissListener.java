/*
 * Dialog button handler that closes its dialog whichever button was pressed.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
