package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

/**
 * A dialog button listener that does nothing; the dialog closes by its default button behaviour.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
