/*
 * Implements both d3.d_2 callbacks as empty methods, so every call is ignored.
 */
package com.ixlatra.malayalambengalitranslator;

import android.graphics.drawable.Drawable;

public final class NoOpDrawableTarget implements d3.d_2<Drawable> {

    @Override
    public final void a(Drawable resource) {
    }

    @Override
    public final void b() {
    }
}
