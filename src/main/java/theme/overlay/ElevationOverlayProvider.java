package theme.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.ixlatra.malayalambengalitranslator.R;

import com.google.android.material.color.MaterialColors;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public final class ElevationOverlayProvider {
    // alpha of the accent color layered over an elevated surface
    public static final int OVERLAY_ALPHA = (int) Math.round(255 * 0.02);

    private static final float FORMULA_MULTIPLIER = 4.5f;
    private static final float FORMULA_OFFSET = 2.0f;

    public final boolean enabled;
    public final int elevationOverlayColor;
    public final int elevationOverlayAccentColor;
    public final int surfaceColor;

    public final float displayDensity;

    /**
     * A class to calculate the overlay alpha and color for an elevated dark theme.
     *
     * @param context the context.
     */
    public ElevationOverlayProvider(Context context) {
        TypedValue value = MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        // Enabled only when the theme attribute resolves to a boolean true.
        this.enabled = value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
        this.elevationOverlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.elevationOverlayAccentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * This method calculates the resolved overlay color for a component drawn with the {@param
     * backgroundColor} and with an {@param elevation}.
     *
     * @param elevation the difference in elevation between the component and the surface. This value
     *     should be positive.
     * @param backgroundColor the background color of the component.
     * @return the final color to set to the background of the component so it gets blended correctly
     *     with the overlay.
     */
    public final int applyElevationOverlay(float elevation, int backgroundColor) {
        // The overlay applies only when the background, taken as fully opaque, equals the theme
        // surface color.
        if (!this.enabled || ColorUtils.setAlphaComponent(backgroundColor, 255) != this.surfaceColor) {
            // If disabled or background isn't the same color as the surface, just return it
            return backgroundColor;
        }

        // The fraction is (4.5 * ln(1 + elevation/density) + 2) / 100. For example, 8px at density
        // 2 gives (4.5*1.609 + 2)/100 ≈ 0.092. A zero or negative elevation or density gives 0.
        float overlayAlphaFraction = this.displayDensity <= 0 || elevation <= 0
                ? 0f
                : ((float) Math.log1p(elevation / this.displayDensity) * FORMULA_MULTIPLIER
                + FORMULA_OFFSET)
                / 100f;
        // Clamped so very large elevations never exceed a full overlay.
        overlayAlphaFraction = Math.min(overlayAlphaFraction, 1.0f);

        int originalAlpha = Color.alpha(backgroundColor);
        int surfaceAndColorOverlay =
                MaterialColors.layer(
                        ColorUtils.setAlphaComponent(backgroundColor, 255),
                        this.elevationOverlayColor,
                        overlayAlphaFraction);

        // The accent tint is added only when some overlay applies and an accent color is set.
        if (overlayAlphaFraction > 0f && this.elevationOverlayAccentColor != 0) {
            int colorWithAlphaAccent =
                    ColorUtils.setAlphaComponent(this.elevationOverlayAccentColor, OVERLAY_ALPHA);
            surfaceAndColorOverlay = ColorUtils.compositeColors(colorWithAlphaAccent, surfaceAndColorOverlay);
        }

        // The original alpha of the background is restored on the result.
        return ColorUtils.setAlphaComponent(surfaceAndColorOverlay, originalAlpha);
    }
}
