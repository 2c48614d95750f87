/*
 * Moves on to the target screen after a full-screen ad is closed or cannot be shown, and resets
 * the activity's ad counter only when the ad was closed. As soon as the ad is on screen, the
 * activity's ad holder drops both the ad and this callback. This instance still receives the later
 * dismissal.
 */
package app.callbacks;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.ixlatra.malayalambengalitranslator.LessonDetailActivity;

public final class LessonDetailNavigator extends FullScreenContentCallback {

    public final LessonDetailActivity activity;
    public final Class targetClass;

    public LessonDetailNavigator(LessonDetailActivity activity, Class targetClass) {
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public final void onAdImpression() {
        //do nothing
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        activity.adManager.resetAdCounter();
        activity.openActivity(targetClass);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        activity.openActivity(targetClass);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        activity.appAds.interstitialAd = null;
        activity.appAds.fullScreenCallback = null;
    }

}
