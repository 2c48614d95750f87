/*
 * On click, asks the definition speech listener to speak this item's definition.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemOptionsListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public DefinitionItemOptionsListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // With no listener set, the click is ignored.
        if (view.definitionSpeechListener != null) {
            view.definitionSpeechListener.onDefinitionSpeechRequested(view);
        }
    }

}
