package view.listener;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

/**
 * Asked to speak the term of a definition row.
 */
public interface DefinitionRemoveListener {
    void onTermSpeechRequested(DefinitionItemView view);
}
