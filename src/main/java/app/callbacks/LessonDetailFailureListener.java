/*
 * Opens the target screen right away when an ad fails to load; a received ad does nothing here.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.LessonDetailActivity;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public final class LessonDetailFailureListener implements AdEventListener {

    public final LessonDetailActivity activity;
    /**
     * Activity class opened when loading fails.
     */
    public final Class targetClass;

    public LessonDetailFailureListener(LessonDetailActivity activity, Class targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        // do nothing
    }

    @Override
    public final void onFailedToReceiveAd(Ad ad) {
        activity.openActivity(targetClass);
    }
}
