/*
 * Text view with a shimmer animation state. startShimmer runs an endlessly repeating, linear
 * 2-second ValueAnimator. It stores each value in gradientOffset and requests a redraw.
 * stopShimmer drops the shader state, restores white text when a paint is held, and ends the
 * animator. setTitleTextColor removes any shader from textPaint before applying a plain color, and
 * onDraw and onSizeChanged only defer to the superclass.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

public class FeatureTabTextView extends AppCompatTextView {

    /**
     * Width of the gradient band in pixels; the shimmer animates offsets from 0 to twice this, so
     * a width of 100 gives offsets 0..200 and the default 0 gives the range 0..0.
     */
    public int gradientWidth = 0;

    public int gradientOffset;
    public LinearGradient shader;
    public Paint textPaint;
    public Matrix shaderMatrix;

    public ValueAnimator shimmerAnimator;
    public boolean shimmering = false;

    public FeatureTabTextView(Context context) {
        super(context, null);
    }

    public FeatureTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FeatureTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startShimmer() {
        shimmering = true;
        // Each call builds a new animator and overwrites the field, so stopShimmer can only end
        // the animator from the latest start.
        shimmerAnimator = ValueAnimator.ofInt(0, 2 * gradientWidth);
        shimmerAnimator.addUpdateListener(animator -> {
            gradientOffset = (Integer) animator.getAnimatedValue();
            // postInvalidate queues the redraw through the view's message queue instead of
            // redrawing inside the listener.
            postInvalidate();
        });
        shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.setInterpolator(new LinearInterpolator());
        shimmerAnimator.setDuration(2000L);
        shimmerAnimator.start();
    }

    public void stopShimmer() {
        shimmering = false;
        shader = null;
        shaderMatrix = null;
        // Only when a paint is held is its shader removed and the text forced to white.
        if (textPaint != null) {
            textPaint.setShader(null);
            setTextColor(Color.parseColor("#ffffff"));
        }
        if (shimmerAnimator != null) {
            // Listeners are removed before end() because end() jumps to the final value and would
            // otherwise push one more offset and redraw.
            shimmerAnimator.removeAllUpdateListeners();
            shimmerAnimator.end();
            clearAnimation();
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTitleTextColor(@ColorInt int color) {
        if (textPaint != null) {
            // The flag is cleared together with the shader so a leftover gradient on the paint
            // cannot override the new color.
            shimmering = false;
            textPaint.setShader(null);
        }
        setTextColor(color);
    }
}
