/*
 * Passes a click on to the DefinitionItemView's removal callback, which receives the view itself.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemRemoveListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public DefinitionItemRemoveListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // With no removal callback set, the click is ignored.
        if (view.removeCallback != null) {
            view.removeCallback.onRemove(view);
        }
    }

}
