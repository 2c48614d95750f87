/*
 * Dialog button listener that closes its dialog, whichever button was pressed.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
