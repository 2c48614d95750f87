/*
 * A plain view drawn as a back arrow. Its background drawable is chosen once, in the constructor,
 * to match the layout direction of the current configuration.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class CustomBackIcon extends View {

    public Context context;

    public CustomBackIcon(Context c, AttributeSet a) {
        super(c, a);

        context = c;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        setLayoutParams(params);

        int direction = c.getResources().getConfiguration().getLayoutDirection();
        boolean isRTL = direction == View.LAYOUT_DIRECTION_RTL;

        // Right-to-left layouts get the mirrored back_rtl drawable. The choice is made only here,
        // so it reflects the configuration at the time the view is built.
        if (isRTL)
            setBackground(ContextCompat.getDrawable(context, R.drawable.back_rtl));
        else
            setBackground(ContextCompat.getDrawable(context, R.drawable.back));
    }
}
