/* Stand-in for the AdMob SDK (no ad network here): a load reports "no fill" through the real failure callback. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize INVALID = new AdSize(0, 0);

    public AdSize(int width, int height) {
    }
}
