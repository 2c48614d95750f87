/*
 * Stand-in for Play services vision's TextBlock: a block of read text and where it is.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock {
    public final String value;
    public final Rect boundingBox;

    public TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
