package view.listener;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

/**
 * Asked to read the term (input type 1) or the definition (2) of a row from a picture.
 */
public interface DefinitionSpeechListener {
    void onOcrRequested(DefinitionItemView view, int inputType);
}
