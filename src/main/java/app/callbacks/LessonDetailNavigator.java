package app.callbacks;

import com.ixlatra.malayalambengalitranslator.LessonDetailActivity;

/**
 * Opens the target activity once the full-screen ad closes or fails, so navigation continues
 * either way.
 */
public final class LessonDetailNavigator extends androidx.activity.result.c_2 {

    public final LessonDetailActivity activity;
    public final Class targetClass;

    public LessonDetailNavigator(LessonDetailActivity activity, Class targetClass) {
        super(0);
        this.activity = activity;
        this.targetClass = targetClass;
    }

    @Override
    public final void g() {
        //do nothing
    }

    @Override
    public final void d() {
        // Records the close before navigating so ad pacing counts this display.
        activity.adTracker.onAdClosed();
        activity.openActivity(targetClass);
    }

    @Override
    public final void f() {
        activity.openActivity(targetClass);
    }

    @Override
    public final void i() {
        // Drops the shown ad and its callback so the same ad is never shown twice.
        activity.interstitialHelper.interstitialAd = null;
        activity.interstitialHelper.fullScreenCallback = null;
    }

}
