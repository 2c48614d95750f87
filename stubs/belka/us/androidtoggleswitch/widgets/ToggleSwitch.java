/*
 * Replacement for the ToggleSwitch widget library (belka): the two-label switch, whose labels
 * come from the textToggleLeft and textToggleRight attributes.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;

public class ToggleSwitch extends BaseToggleSwitch {
    public static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLabels(new ArrayList<>(Arrays.asList(label(context, attrs, "textToggleLeft"), label(context, attrs, "textToggleRight"))));
    }

    public static String label(Context context, AttributeSet attrs, String name) {
        int resId = attrs.getAttributeResourceValue(APP_NAMESPACE, name, 0);
        return resId != 0 ? context.getString(resId) : String.valueOf(attrs.getAttributeValue(APP_NAMESPACE, name));
    }
}
