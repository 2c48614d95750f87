/*
 * Lets the user swipe over a photo to pick recognized text. Touch events build a stroke path and a
 * list of points. On release, appendStrokedText converts each point to image coordinates and tests
 * it against the box of every text block, taken from textBoxes if set and otherwise from pixa with
 * texts. It then appends the hit boxes' text, in order of first hit, to the activity's result
 * field. onDraw paints highlightPath and the stroke over the image, and the owner sets the scale
 * factors and box sources.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.vision.text.TextBlock;
import com.googlecode.leptonica.android.Pixa;
import com.ixlatra.malayalambengalitranslator.CaptureTextActivity;

import java.util.ArrayList;

/**
 * Shows the picture with the boxes of the recognized text. A stroke over the picture picks the
 * boxes under it, in the order it meets them, and adds their text to the result field.
 */
public class CaptureTextView extends AppCompatImageView {
    public CaptureTextActivity captureActivity;
    /** The stroke, in view coordinates. */
    public Path path = new Path();
    public ArrayList<PointF> points = new ArrayList<>();
    /** The text of each box in pixa (the Tesseract reader). */
    public ArrayList<String> texts;
    /** The blocks of the vision reader. */
    public SparseArray<TextBlock> textBoxes;
    public Pixa pixa;
    /** The recognized boxes, in view coordinates. */
    public Path highlightPath = new Path();
    /**
     * viewScale maps image coordinates to the view (mapToView) and imageScale maps view
     * coordinates to the image (hit tests). At the default of 1, image and view are treated as the
     * same size.
     */
    public float viewScaleX = 1f, viewScaleY = 1f, imageScaleX = 1f, imageScaleY = 1f;
    public final Paint boxPaint = new Paint(), strokePaint = new Paint();

    public CaptureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the image over the whole view with independent horizontal and vertical
        // scaling, which is why separate X and Y factors are kept.
        setScaleType(ScaleType.FIT_XY);
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(Color.argb(70, 30, 136, 229));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(12f);
        strokePaint.setColor(Color.argb(140, 255, 143, 0));
    }

    /** A box of the picture, placed on the view. */
    public RectF mapToView(Rect box) {
        return new RectF(box.left * viewScaleX, box.top * viewScaleY, box.right * viewScaleX, box.bottom * viewScaleY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(highlightPath, boxPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke replaces the previous one, starting from the down position.
                path.reset();
                points.clear();
                path.moveTo(x, y);
                points.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_UP:
                points.add(new PointF(x, y));
                appendStrokedText();
                break;
            default:
                // Other actions are not consumed and trigger no redraw.
                return false;
        }
        // Redrawing after each handled event makes the stroke follow the finger.
        invalidate();
        return true;
    }

    /** The boxes the stroke passes over, first met first, with their text. */
    public void appendStrokedText() {
        ArrayList<Rect> boxes = new ArrayList<>();
        ArrayList<String> boxTexts = new ArrayList<>();
        // The vision blocks take priority: when textBoxes is set, pixa and texts are ignored.
        if (textBoxes != null) {
            for (int i = 0; i < textBoxes.size(); i++) {
                boxes.add(textBoxes.valueAt(i).getBoundingBox());
                boxTexts.add(textBoxes.valueAt(i).getValue());
            }
        } else if (pixa != null && texts != null) {
            boxes.addAll(pixa.getBoxRects());
            boxTexts.addAll(texts);
        }
        ArrayList<Integer> picked = new ArrayList<>();
        for (PointF point : points) {
            float imageX = point.x * imageScaleX, imageY = point.y * imageScaleY;
            // Bounding by both sizes skips boxes that have no matching text when pixa holds more
            // boxes than texts.
            for (int i = 0; i < boxes.size() && i < boxTexts.size(); i++) {
                // Picks in order of first hit, each box once. A stroke crossing box 2, then box 0,
                // then box 2 again gives [2, 0]. Coordinates are truncated to int, and
                // Rect.contains excludes the right and bottom edges.
                if (!picked.contains(i) && boxes.get(i).contains((int) imageX, (int) imageY)) picked.add(i);
            }
        }
        if (picked.isEmpty() || captureActivity == null) return;
        // Existing text is kept, and each picked word is added after a single space. Blank box
        // texts are skipped, so they add no extra spaces.
        StringBuilder text = new StringBuilder(captureActivity.resultEditText.getText().toString());
        for (int i : picked) {
            String word = boxTexts.get(i).trim();
            if (word.isEmpty()) continue;
            if (text.length() > 0) text.append(' ');
            text.append(word);
        }
        captureActivity.resultEditText.setText(text.toString());
    }
}
