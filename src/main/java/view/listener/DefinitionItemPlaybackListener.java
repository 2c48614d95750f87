/*
 * On click, asks the term speech listener to speak this item's term.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemPlaybackListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public DefinitionItemPlaybackListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // With no listener set, the click is ignored.
        if (view.termSpeechListener != null) {
            view.termSpeechListener.onTermSpeechRequested(view);
        }
    }

}
