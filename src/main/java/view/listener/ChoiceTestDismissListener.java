/*
 * Closes the choice dialog on click. If the ChoiceTestView has an answer listener, it then passes
 * on the view's current answer.
 */
package view.listener;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixlatra.malayalambengalitranslator.view.ChoiceTestView;

public final class ChoiceTestDismissListener implements View.OnClickListener {

    public final ChoiceTestView view;
    public final AlertDialog dialog;

    public ChoiceTestDismissListener(ChoiceTestView view, AlertDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes even when no answer listener is set.
        dialog.dismiss();
        if (view.answerListener != null) {
            view.answerListener.onAnswerSelected(view.getAnswer());
        }
    }

}
