/*
 * Inflates google_image_item into this LinearLayout in the two-argument constructor, the form
 * Android calls when building a view from layout XML. The no-argument constructor inflates
 * nothing.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixlatra.malayalambengalitranslator.R;

public class GoogleImageItemView extends LinearLayout {

    public GoogleImageItemView() {

        super(null);

    }

    public GoogleImageItemView(Context context, AttributeSet attrs) {

        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.google_image_item, this, true);

    }



}
