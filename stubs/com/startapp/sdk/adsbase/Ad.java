/* Stand-in for the StartApp SDK (no ad network here): a load reports failure through the real callback. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public abstract class Ad {
    protected final Context context;

    protected Ad(Context context) {
        this.context = context;
    }
}
