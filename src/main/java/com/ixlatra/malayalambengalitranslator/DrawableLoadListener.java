package com.ixlatra.malayalambengalitranslator;

import android.graphics.drawable.Drawable;

import d3.d_2;

/**
 * Load callback with no behavior; it only replaces any earlier listeners on the request.
 */
public final class DrawableLoadListener implements d_2<Drawable> {
    @Override
    public final void a(Object obj) {
        Drawable drawable = (Drawable) obj;
    }

    @Override
    public final void b() {
    }
}
