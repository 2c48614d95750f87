/* Stand-in for the StartApp SDK (no ad network here): a load reports failure through the real callback. */
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
        super(context);
    }

    /** No ad network: the listener hears failure at once. */
    public void loadAd(AdEventListener listener) {
        if (listener != null) listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }

    /** Nothing was loaded, so nothing is displayed. */
    public boolean showAd(AdDisplayListener listener) {
        if (listener != null) listener.adNotDisplayed(this);
        return false;
    }
}
