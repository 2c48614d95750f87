/* Stand-in for the StartApp SDK (no ad network here): a load reports failure through the real callback. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {}

    public static void setTestAdsEnabled(boolean enabled) {}
}
