/*
 * Stand-in for Play services vision's Frame: the picture a detector reads.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    public Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        public final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
