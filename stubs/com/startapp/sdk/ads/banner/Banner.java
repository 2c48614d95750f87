/* Stand-in for the StartApp SDK (no ad network here): a load reports failure through the real callback. */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private BannerListener listener;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network: once attached, the banner reports that no ad came. */
    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
        post(() -> {
            if (this.listener != null) this.listener.onFailedToReceiveAd(this);
        });
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
