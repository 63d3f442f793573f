/*
 * Static helpers that resolve colours from theme attributes through MaterialAttributes and combine
 * them using alpha and compositing. A lookup either falls back to a given colour or throws when
 * the attribute cannot be resolved. Blending scales the foreground's alpha by a 0–1 ratio and
 * draws it over the background. The view-based blend methods chain these steps: lookup, then alpha
 * scaling, then compositing.
 */
package theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {

    /**
     * These are 0–1 ratios for the blend methods, not for withAlpha, which takes 0–255.
     * OPACITY_FULL leaves the foreground's alpha unchanged.
     */
    public static final float OPACITY_FULL = 1.0f;
    public static final float OPACITY_MEDIUM = 0.54f;
    public static final float OPACITY_DISABLED = 0.38f;
    public static final float OPACITY_HINT = 0.32f;
    public static final float OPACITY_LOW = 0.12f;

    // Scales the color's existing alpha by alpha / 255.
    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        int originAlpha = Color.alpha(color);
        // Example: a colour with alpha 128 and an alpha of 128 give 16384 / 255, which integer
        // division truncates to 64.
        return ColorUtils.setAlphaComponent(color, (originAlpha * alpha) / 255);
    }

    @ColorInt
    public static int resolveThemeColor(@NonNull Context context, @AttrRes int attrId, @ColorInt int fallbackColor) {
        // A null result means the attribute did not resolve in this theme, so the fallback colour
        // is returned.
        TypedValue tv = MaterialAttributes.resolve(context, attrId);
        if (tv != null) {
            return tv.data;
        }
        return fallbackColor;
    }

    @ColorInt
    public static int resolveColorByName(Context context, @AttrRes int resId, String attrName) {
        // Throws when the attribute cannot be resolved, and attrName goes into the exception
        // message.
        return MaterialAttributes.resolveOrThrow(context, resId, attrName);
    }

    @ColorInt
    public static int viewThemeColor(@NonNull View view, @AttrRes int attrId) {
        return MaterialAttributes.resolveOrThrow(view, attrId);
    }

    @ColorInt
    public static int viewThemeColorOrDefault(@NonNull View view, @AttrRes int attrId, @ColorInt int fallback) {
        return resolveThemeColor(view.getContext(), attrId, fallback);
    }

    // Draws foreground on top of background.
    @ColorInt
    public static int compositeOver(@ColorInt int background, @ColorInt int foreground) {
        return ColorUtils.compositeColors(foreground, background);
    }

    @ColorInt
    public static int blendWithAlpha(
            @ColorInt int background,
            @ColorInt int foreground,
            @FloatRange(from = 0.0, to = 1.0) float ratio
    ) {
        // Example: a foreground alpha of 200 with a ratio of 0.5 rounds to 100 before compositing.
        int scaledFg = ColorUtils.setAlphaComponent(
                foreground,
                Math.round(Color.alpha(foreground) * ratio)
        );
        // compositeOver takes the background first and swaps the order for ColorUtils, which
        // expects the foreground first.
        return compositeOver(background, scaledFg);
    }

    @ColorInt
    public static int blendViewColors(
            @NonNull View view,
            @AttrRes int bgAttrId,
            @AttrRes int fgAttrId
    ) {
        // A full ratio composites the foreground with its own alpha unchanged.
        return blendViewColorsWithAlpha(view, bgAttrId, fgAttrId, OPACITY_FULL);
    }

    @ColorInt
    public static int blendViewColorsWithAlpha(
            @NonNull View view,
            @AttrRes int bgAttrId,
            @AttrRes int fgAttrId,
            @FloatRange(from = 0.0, to = 1.0) float ratio
    ) {
        int background = viewThemeColor(view, bgAttrId);
        int foreground = viewThemeColor(view, fgAttrId);
        return blendWithAlpha(background, foreground, ratio);
    }

}
