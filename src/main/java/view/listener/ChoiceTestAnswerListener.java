package view.listener;

import com.ixlatra.malayalambengalitranslator.model.TestItem;

/**
 * Callback that receives the TestItem the user chose as the answer.
 */
public interface ChoiceTestAnswerListener {

    void onAnswerSelected(TestItem answer);

}
