/*
 * Dialog button listener that ignores the click and takes no action of its own.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
