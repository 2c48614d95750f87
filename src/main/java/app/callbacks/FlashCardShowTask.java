/*
 * A Runnable whose only action is to call the flash card activity's showNoData, so that call can
 * be handed off as a task.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.FlashCardActivity;

public final class FlashCardShowTask implements Runnable {
    public final FlashCardActivity activity;

    public FlashCardShowTask(FlashCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showNoData();
    }
}
