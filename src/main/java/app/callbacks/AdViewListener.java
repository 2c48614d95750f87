package app.callbacks;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.malayalambengalitranslator.MemoryCardActivity;

/**
 * Shows the memory cards' AdMob banner when an ad loads and hides it when none does.
 */
public final class AdViewListener extends AdListener {
    public final MemoryCardActivity activity;

    public AdViewListener(MemoryCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.adView.setVisibility(View.GONE);
    }
}
