/*
 * On click, sends an OCR request with the value 2 to the view's OCR listener.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemSecondaryTapListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public DefinitionItemSecondaryTapListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // With no OCR listener set, the click is ignored.
        if (view.ocrListener != null) {
            view.ocrListener.onOcrRequested(view, 2);
        }
    }

}
