package graphics;

import androidx.core.graphics.ColorUtils;

/**
 * Colour arithmetic on packed ARGB ints.
 */
public final class ColorMath {
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /** The foreground colour drawn over the background colour. */
    public static int composite(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }
}
