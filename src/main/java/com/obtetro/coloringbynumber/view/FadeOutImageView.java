/*
 * Adds helpers on top of DrawableFadeOutView's two-colour gradient. setGradientColors sets a pair
 * at once, while fadeToColor animates the colors property through GammaColorEvaluator. Only one
 * fade runs at a time, and fadeAnimator holds it.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.obtetro.coloringbynumber.database.BannerBgColor;

import app.calendar.GammaColorEvaluator;

/**
 * The gradient behind the home banners. Colours are strings that Color.parseColor reads, such as
 * "#ffd4e1"; a string it can't read throws IllegalArgumentException.
 */
public class FadeOutImageView extends DrawableFadeOutView {

    public ObjectAnimator fadeAnimator;

    public FadeOutImageView(Context context) {
        this(context, null);
    }

    public FadeOutImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeOutImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGradientColors(String startColor, String endColor) {
        setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
    }

    /**
     * Fades in 300 ms from the current colours to the pair stored under position. Without a pair
     * for that position the colours stay as they are. A fade still running is cancelled first.
     */
    public void fadeToColor(SparseArray<BannerBgColor> colors, int position) {
        // SparseArray.get returns null for a missing key, which is how an absent pair is detected.
        BannerBgColor bgColor = colors.get(position);
        if (bgColor == null) {
            return;
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        int[] endColors = new int[]{Color.parseColor(bgColor.startColor), Color.parseColor(bgColor.endColor)};
        // The animator reaches the property by name, calling getColors and setColors on each
        // frame, so those methods must keep their names and their int[] type. Starting from
        // getColors() means a fade cancelled midway continues from the in-between colours rather
        // than jumping.
        fadeAnimator = ObjectAnimator.ofObject(this, "colors", GammaColorEvaluator.getInstance(), getColors(), endColors);
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
    }
}
