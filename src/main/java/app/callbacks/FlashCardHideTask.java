/*
 * A Runnable that, when run, hides the flash card item layout with GONE, so the layout also gives
 * up its space.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.FlashCardActivity;

public final class FlashCardHideTask implements Runnable {
    public final FlashCardActivity activity;

    public FlashCardHideTask(FlashCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.flashcardItemLayout.setVisibility(android.view.View.GONE);
    }
}
