/*
 * Receives text detections from the vision detector and mirrors them on the overlay. Each batch
 * first clears the old graphics, then adds one OcrGraphic for each block that has text. release
 * clears the overlay, so nothing stays drawn once the detector stops.
 */
package ocr;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.ixlatra.malayalambengalitranslator.ocrreader.ui.camera.GraphicOverlay;

/**
 * Puts one graphic on the overlay for each text block found in the newest camera frame.
 */
public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {
    public final GraphicOverlay<OcrGraphic> graphicOverlay;

    public OcrDetectorProcessor(GraphicOverlay<OcrGraphic> graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        // Clearing first leaves only the newest frame's blocks on screen; clear and each add post
        // their own redraw.
        graphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            TextBlock item = items.valueAt(i);
            // Null blocks and blocks without text are skipped, because OcrGraphic.draw writes the
            // block's text.
            if (item != null && item.getValue() != null) graphicOverlay.add(new OcrGraphic(graphicOverlay, item));
        }
    }

    @Override
    public void release() {
        graphicOverlay.clear();
    }
}
