/*
 * Click listener that empties two given text fields at once; both fields are fixed at construction
 * and are used without a null check on each click.
 */
package com.ixlatra.malayalambengalitranslator;

import android.view.View;
import android.widget.EditText;

public final class ClearTextsListener implements View.OnClickListener {
    public final EditText firstText;
    public final EditText secondText;

    public ClearTextsListener(EditText firstText, EditText secondText) {
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public final void onClick(View v) {
        firstText.setText("");
        secondText.setText("");
    }
}
