/*
 * Replacement for tess-two's Leptonica Pixa (tess-two is native Android code that can't load
 * here): the boxes that the Tesseract replacement found, as rectangles.
 */
package com.googlecode.leptonica.android;

import android.graphics.Rect;

import java.util.ArrayList;

public class Pixa {
    public final ArrayList<Rect> boxes;

    public Pixa(ArrayList<Rect> boxes) {
        this.boxes = boxes;
    }

    public int size() {
        return boxes.size();
    }

    public ArrayList<Rect> getBoxRects() {
        return new ArrayList<>(boxes);
    }

    /** Fills dimensions with x, y, width and height of box index. */
    public boolean getBoxGeometry(int index, int[] dimensions) {
        if (index < 0 || index >= boxes.size()) return false;
        Rect box = boxes.get(index);
        dimensions[0] = box.left;
        dimensions[1] = box.top;
        dimensions[2] = box.width();
        dimensions[3] = box.height();
        return true;
    }

    public void recycle() {
        boxes.clear();
    }
}
