/*
 * Click listener that dismisses the Dialog given at construction, whichever view it is attached
 * to; the text-size dialog uses it for its cancel button.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseClickListener implements View.OnClickListener {
	private final Dialog dialog;

	public DialogCloseClickListener(final Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
