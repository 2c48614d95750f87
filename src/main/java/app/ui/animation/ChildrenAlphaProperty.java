/*
 * Animatable Float property that sets one alpha on every direct child of a ViewGroup at once,
 * keeping the last value in a view tag so that get can report it back.
 */
package app.ui.animation;

import android.util.Property;
import android.view.ViewGroup;

import com.ixlatra.malayalambengalitranslator.R;

public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final ChildrenAlphaProperty INSTANCE = new ChildrenAlphaProperty();

    public ChildrenAlphaProperty() {
        super(Float.class, "childrenAlpha");
    }

    @Override
    public Float get(ViewGroup object) {
        // A group that has never been set through this property reads as fully opaque, 1.
        Float alphaProp = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return alphaProp != null ? alphaProp : 1f;
    }

    @Override
    public void set(ViewGroup object, Float value) {
        float alpha = value;
        object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
        // Only direct children change; deeper descendants are drawn with their parent's alpha.
        for (int i = 0, count = object.getChildCount(); i < count; i++) {
            object.getChildAt(i).setAlpha(alpha);
        }
    }
}
