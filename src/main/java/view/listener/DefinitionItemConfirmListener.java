/*
 * On click, passes the DefinitionItemView to its submit callback.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemConfirmListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public DefinitionItemConfirmListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Submits only when a callback is set and the word field holds text; an empty field does
        // nothing.
        if (view.submitCallback != null && !"".contentEquals(view.wordEdit.getText().toString())) {
            view.submitCallback.onSubmit(view);
        }
    }

}
