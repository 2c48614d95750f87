/*
 * Moves on to the target screen once a shown ad is closed or fails to show. Only a closed ad
 * resets the activity's ad counter; a failed display opens the target without resetting it.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.LessonDetailActivity;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

public final class LessonDetailDisplayListener implements AdDisplayListener {

    public final LessonDetailActivity activity;
    /**
     * Activity class opened after the ad, whichever way the ad ends.
     */
    public final Class targetClass;

    public LessonDetailDisplayListener(LessonDetailActivity activity, Class targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public final void adHidden(Ad ad) {
        activity.adManager.resetAdCounter();
        activity.openActivity(targetClass);
    }

    @Override
    public final void adDisplayed(Ad ad) {
        //do nothing
    }

    @Override
    public final void adClicked(Ad ad) {
        //do nothing
    }

    @Override
    public final void adNotDisplayed(Ad ad) {
        activity.openActivity(targetClass);
    }
}
