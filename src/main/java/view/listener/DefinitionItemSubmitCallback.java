/*
 * Callback that gets a DefinitionItemView whose non-empty word was submitted.
 */
package view.listener;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public interface DefinitionItemSubmitCallback {

    void onSubmit(DefinitionItemView view);

}
