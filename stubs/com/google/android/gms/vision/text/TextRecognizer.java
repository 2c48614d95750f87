/*
 * Stand-in for Play services vision's TextRecognizer: it reads Latin text by handing the frame's
 * bitmap to the Tesseract reader (the tess-two replacement, English data from the machine's
 * tesseract-ocr-eng) and gives one TextBlock per text line.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.util.ArrayList;

public class TextRecognizer extends Detector<TextBlock> {
    /** Where the machine keeps Tesseract's language data. */
    public static final String[] DATA_PATHS = {"/usr/share/tesseract-ocr/5", "/usr/share/tesseract-ocr/4.00", "/usr/share/tesseract-ocr"};
    public static final String LANGUAGE = "eng";

    public static String dataPath() {
        for (String path : DATA_PATHS) {
            if (new File(path + "/tessdata/" + LANGUAGE + ".traineddata").exists()) return path;
        }
        return null;
    }

    @Override
    public boolean isOperational() {
        return dataPath() != null;
    }

    @Override
    public synchronized SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        TessBaseAPI api = new TessBaseAPI();
        if (frame.getBitmap() == null || !api.init(dataPath(), LANGUAGE)) return blocks;
        api.setImage(frame.getBitmap());
        Pixa lines = api.getTextlines();
        ArrayList<Rect> rects = lines.getBoxRects();
        for (int i = 0; i < rects.size(); i++) {
            api.setRectangle(rects.get(i));
            String text = api.getUTF8Text().trim();
            if (!text.isEmpty()) blocks.append(i, new TextBlock(text, rects.get(i)));
        }
        api.end();
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
