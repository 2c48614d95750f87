/*
 * Callback that gets the DefinitionItemView the user asked to remove.
 */
package view.listener;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public interface DefinitionItemRemovalCallback {

    void onRemove(DefinitionItemView view);

}
