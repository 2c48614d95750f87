/*
 * Draws one detected text block on the overlay as a white outlined box with its text written along
 * the bottom edge. viewBox maps the block's frame box to view coordinates through the Graphic
 * scale methods, recomputed on each call so it follows the latest preview size. Both draw and
 * contains use it, so touches are tested against the same box that is drawn.
 */
package ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.TextBlock;
import com.ixlatra.malayalambengalitranslator.ocrreader.ui.camera.GraphicOverlay;

/**
 * A block of text found in the camera picture: its box and its text, drawn over the preview.
 */
public class OcrGraphic extends GraphicOverlay.Graphic {
    public final TextBlock textBlock;
    public final Paint boxPaint = new Paint(), textPaint = new Paint();

    public OcrGraphic(GraphicOverlay overlay, TextBlock textBlock) {
        super(overlay);
        this.textBlock = textBlock;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4f);
        boxPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36f);
    }

    public RectF viewBox() {
        return new RectF(scaleX(textBlock.getBoundingBox().left), scaleY(textBlock.getBoundingBox().top),
                scaleX(textBlock.getBoundingBox().right), scaleY(textBlock.getBoundingBox().bottom));
    }

    @Override
    public boolean contains(float x, float y) {
        return viewBox().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = viewBox();
        canvas.drawRect(box, boxPaint);
        // drawText takes the baseline as y, so the text sits on the box's bottom edge, with
        // descenders below it.
        canvas.drawText(textBlock.getValue(), box.left, box.bottom, textPaint);
    }
}
