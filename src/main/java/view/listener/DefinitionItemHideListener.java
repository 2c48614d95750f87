/*
 * On click, hides the view's suggestion list by setting it to GONE.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemHideListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public DefinitionItemHideListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // GONE, unlike INVISIBLE, also gives up the list's layout space.
        view.suggestList.setVisibility(View.GONE);
    }

}
