package view.listener;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

/**
 * Asked to speak the definition of a definition row.
 */
public interface WordSpeechListener {
    void onDefinitionSpeechRequested(DefinitionItemView view);
}
