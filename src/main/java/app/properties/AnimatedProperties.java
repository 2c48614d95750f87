/*
 * The property that DynamicAnimation animates: a view's vertical translation, in pixels.
 */
package app.properties;

import android.view.View;

import app.animation.DynamicAnimation;

public final class AnimatedProperties {

    public static final DynamicAnimation.ViewProperty TARGET_PROPERTY = new DynamicAnimation.ViewProperty() {
        @Override
        public float getValue(Object view) {
            return ((View) view).getTranslationY();
        }

        @Override
        public void setValue(Object view, float value) {
            ((View) view).setTranslationY(value);
        }
    };
}
