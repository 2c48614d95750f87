/*
 * Replacement for tess-two's TessBaseAPI (tess-two is native Android code that can't load here).
 * It hands the work on to the machine's libtesseract through Tess4J's TessAPI: the bitmap goes in
 * as 8-bit grey, boxes come from the result iterator, text from the chosen rectangle.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pixa;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class TessBaseAPI {
    /** Tight word boxes lose their edge letters; a read rectangle is widened by this much. */
    public static final int RECTANGLE_PADDING = 6;
    public ITessAPI.TessBaseAPI handle;
    public int width, height;

    /** dataPath is the folder that holds tessdata/. */
    public boolean init(String dataPath, String language) {
        end();
        handle = TessAPI.INSTANCE.TessBaseAPICreate();
        return TessAPI.INSTANCE.TessBaseAPIInit3(handle, dataPath + "/tessdata", language) == 0;
    }

    public void setImage(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer grey = ByteBuffer.allocateDirect(pixels.length);
        for (int pixel : pixels) {
            int alpha = Color.alpha(pixel);
            int value = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            grey.put((byte) (255 - alpha * (255 - value) / 255));
        }
        grey.flip();
        TessAPI.INSTANCE.TessBaseAPISetImage(handle, grey, width, height, 1, width);
    }

    public Pixa getWords() {
        return boxes(ITessAPI.TessPageIteratorLevel.RIL_WORD);
    }

    public Pixa getTextlines() {
        return boxes(ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE);
    }

    public Pixa boxes(int level) {
        ArrayList<Rect> rects = new ArrayList<>();
        TessAPI api = TessAPI.INSTANCE;
        if (api.TessBaseAPIRecognize(handle, null) != 0) return new Pixa(rects);
        ITessAPI.TessResultIterator results = api.TessBaseAPIGetIterator(handle);
        if (results == null) return new Pixa(rects);
        ITessAPI.TessPageIterator page = api.TessResultIteratorGetPageIterator(results);
        IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1), right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
        do {
            if (api.TessPageIteratorBoundingBox(page, level, left, top, right, bottom) != 0)
                rects.add(new Rect(left.get(0), top.get(0), right.get(0), bottom.get(0)));
        } while (api.TessPageIteratorNext(page, level) != 0);
        api.TessResultIteratorDelete(results);
        return new Pixa(rects);
    }

    /**
     * tess-two reads exactly the given rectangle, but this stub widens it by RECTANGLE_PADDING on
     * each side and clamps it to the image. For example, a box at left 3 starts at 0.
     */
    public void setRectangle(Rect rect) {
        int left = Math.max(0, rect.left - RECTANGLE_PADDING), top = Math.max(0, rect.top - RECTANGLE_PADDING);
        int right = Math.min(width, rect.right + RECTANGLE_PADDING), bottom = Math.min(height, rect.bottom + RECTANGLE_PADDING);
        TessAPI.INSTANCE.TessBaseAPISetRectangle(handle, left, top, right - left, bottom - top);
    }

    public String getUTF8Text() {
        Pointer text = TessAPI.INSTANCE.TessBaseAPIGetUTF8Text(handle);
        if (text == null) return "";
        String value = text.getString(0, "UTF-8");
        TessAPI.INSTANCE.TessDeleteText(text);
        return value;
    }

    public void clear() {
        if (handle != null) TessAPI.INSTANCE.TessBaseAPIClear(handle);
    }

    public void end() {
        if (handle == null) return;
        TessAPI.INSTANCE.TessBaseAPIEnd(handle);
        TessAPI.INSTANCE.TessBaseAPIDelete(handle);
        handle = null;
    }
}
