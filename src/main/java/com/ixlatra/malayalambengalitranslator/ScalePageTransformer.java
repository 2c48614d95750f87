/*
 * Shrinks pages vertically by distance from centre: scale 1 at position 0, 0.95 at ±1, 0.9 at ±2.
 */
package com.ixlatra.malayalambengalitranslator;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class ScalePageTransformer implements ViewPager2.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {
        page.setScaleY(0.95f + (1f - Math.abs(position)) * 0.05f);
    }
}
