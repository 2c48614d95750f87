package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

/**
 * A dialog button listener that closes the dialog it belongs to.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
