/*
 * Draws a ring around a colored disc with centered text, and runs a three-stage finish animation.
 * The circle slides up from the bottom of the view while fading in, flips horizontally while
 * swapping its text and fill color, then shrinks and fades out before calling a listener.
 * onSizeChanged builds the geometry that animateSlideIn starts from, and each stage starts the
 * next from its end callback. All stages change the same paints, rectangles, text position and
 * offsetY, and each frame calls invalidate so onDraw repaints from that shared state.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

public class CircleFinishView extends View {

    public Paint whitePaint;
    public Paint fillPaint;
    public Paint textPaint;

    /**
     * viewSize is the view width and the side of the square the circle occupies; offsetY is how
     * far that square sits below the top, h - w after layout and 0 once the slide-in ends.
     */
    public int viewSize;
    public int viewHeight;
    public int offsetY;

    public String baseText;
    public String secondText;
    public int fillColor;
    public int secondColor;

    /**
     * Pixel width of the ring left between the outer and inner ovals. Below twice this diameter
     * the inner oval stops following a shrinking circle.
     */
    public int ringPadding = 20;
    public int textOffset = 5;

    public float textX;
    public float textY;
    public float currentSize;
    public String displayText;

    public RectF outerRect;
    public RectF innerRect;

    public Paint.FontMetrics fontMetrics;


    /**
     * Set by animateSlideIn and called only when the fade-out stage ends.
     */
    public FinishListener finishListener;


    private void initPaints(Context context) {
        whitePaint = new Paint();
        whitePaint.setDither(true);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.parseColor("#ffffff"));

        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#ff0000"));

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Arial Rounded Bold.ttf");
        textPaint.setTypeface(typeface);
    }


    /**
     * Final stage: over 800 ms at a linear rate, alpha falls 255 to 20 and then to 1, while the
     * diameter shrinks from viewSize to 0 around (viewSize/2, viewSize/2). That center ignores
     * offsetY, which matches where the slide-in left the circle.
     */
    private void animateFadeOut() {

        PropertyValuesHolder holder1 = PropertyValuesHolder.ofInt("alphaX",
                255, 20, 1);

        PropertyValuesHolder holder2 = PropertyValuesHolder.ofInt("scale", viewSize,
                0);

        ValueAnimator finishAnim = ValueAnimator.ofPropertyValuesHolder(holder1, holder2);
        finishAnim.setDuration(800);
        finishAnim.setInterpolator(new LinearInterpolator());

        finishAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (whitePaint != null && fillPaint != null && textPaint != null && fontMetrics != null
                        && outerRect != null && innerRect != null) {
                    whitePaint.setAlpha((int) animation.getAnimatedValue("alphaX"));
                    fillPaint.setAlpha((int) animation.getAnimatedValue("alphaX"));
                    textPaint.setAlpha((int) animation.getAnimatedValue("alphaX"));

                    int scaleValue = (int) animation.getAnimatedValue("scale");

                    textPaint.setTextSize(scaleValue - 75);
                    textX = viewSize / 2f;
                    fontMetrics = textPaint.getFontMetrics();
                    textY = viewSize / 2f - (fontMetrics.top + fontMetrics.bottom) / 2f + offsetY - textOffset;

                    // Integer division: with viewSize 300 and scale 101 the margin is 199 / 2 =
                    // 99, so left is 99 and right 201.
                    outerRect.left = (viewSize - scaleValue) / 2;
                    outerRect.right = viewSize - (viewSize - scaleValue) / 2;
                    outerRect.top = (viewSize - scaleValue) / 2;
                    outerRect.bottom = viewSize - (viewSize - scaleValue) / 2;

                    // Below 40 px the inner oval keeps its last bounds instead of turning inside
                    // out.
                    if (scaleValue >= ringPadding * 2) {
                        innerRect.left = ringPadding + (viewSize - scaleValue) / 2f;
                        innerRect.right = viewSize - ringPadding - (viewSize - scaleValue) / 2f;
                        innerRect.top = ringPadding + (viewSize - scaleValue) / 2f;
                        innerRect.bottom = viewSize - ringPadding - (viewSize - scaleValue) / 2f;
                    }

                    invalidate();
                }
            }
        });

        finishAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });

        finishAnim.start();
    }

    /**
     * Middle stage, a 700 ms flip with the default interpolator. currentSize runs viewSize to 0
     * and back, and only the left and right edges move, so the circle narrows to a line and widens
     * again at fixed height.
     */
    private void animatePulse() {

        displayText = baseText;
        if (fillPaint != null) {
            fillPaint.setColor(fillColor);
        }

        ValueAnimator pulseAnim = ValueAnimator.ofFloat(viewSize, 0, viewSize);

        pulseAnim.setDuration(700);

        pulseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = animation.getAnimatedFraction();
                if (fillPaint != null && outerRect != null && innerRect != null && textPaint != null) {
                    currentSize = (float) animation.getAnimatedValue();
                    // The swap happens just before the width reaches 0 at the midpoint, so the
                    // change is hidden while the circle is narrowest.
                    if (animatorValue >= 0.49f) {
                        displayText = secondText;
                        fillPaint.setColor(secondColor);
                    }

                    // For viewSize 300 and currentSize 150: outer left 75 and right 225, inner
                    // left 95 and right 205, and text at half width.
                    outerRect.left = (viewSize - currentSize) / 2f;
                    outerRect.right = viewSize - (viewSize - currentSize) / 2f;

                    if (currentSize >= ringPadding * 2) {
                        innerRect.left = ringPadding + (viewSize - currentSize) / 2f;
                        innerRect.right = viewSize - ringPadding - (viewSize - currentSize) / 2f;
                    }

                    textPaint.setTextScaleX(currentSize / viewSize);
                    invalidate();
                }
            }
        });

        pulseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //trigger the fade-out animation
                animateFadeOut();
            }
        });

        pulseAnim.start();
    }

    /**
     * Stores both faces of the flip and shows the first at once. If layout comes after this call,
     * onSizeChanged replaces the shown text with "1" until the flip restores baseText.
     */
    public void setTexts(String firstText, int firstColor, String secondText, int secondColor) {
        this.baseText = firstText;
        this.fillColor = firstColor;
        this.secondText = secondText;
        this.secondColor = secondColor;
        displayText = baseText;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public interface FinishListener {
        public void onFinish();
    }

    /**
     * First stage and entry point. Over 800 ms alpha rises 1 to 255 and offsetY = transY -
     * viewSize goes from viewHeight - viewSize to 0. In a 300 x 500 view the circle starts 200 px
     * down, flush with the bottom, and ends at the top.
     */
    public void animateSlideIn(FinishListener listener) {

        this.finishListener = listener;

        PropertyValuesHolder holder1 = PropertyValuesHolder.ofInt("alphaZ",
                1, 255);

        PropertyValuesHolder holder2 = PropertyValuesHolder.ofInt("transY",
                viewHeight, viewSize);

        ValueAnimator slideAnim = ValueAnimator.ofPropertyValuesHolder(holder1, holder2);
        slideAnim.setDuration(800);
        slideAnim.setInterpolator(new LinearInterpolator());
        slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (fontMetrics != null &&
                        whitePaint != null && fillPaint != null && textPaint != null
                        && outerRect != null && innerRect != null) {

                    whitePaint.setAlpha((int) animation.getAnimatedValue("alphaZ"));
                    fillPaint.setAlpha((int) animation.getAnimatedValue("alphaZ"));
                    textPaint.setAlpha((int) animation.getAnimatedValue("alphaZ"));

                    int offsetYVal = (int) animation.getAnimatedValue("transY") - viewSize;
                    //now translate rectangle and text.
                    offsetY = offsetYVal;
                    // Subtracting the average of the font's top and bottom puts the middle of the
                    // glyphs on the circle's middle. offsetY then moves it with the circle, and it
                    // is raised by textOffset.
                    textY = viewSize / 2f - (fontMetrics.top + fontMetrics.bottom) / 2f + offsetY - textOffset;
                    outerRect.top = offsetY;
                    outerRect.bottom = viewSize + offsetY;
                    innerRect.top = ringPadding + offsetY;
                    innerRect.bottom = viewSize - ringPadding + offsetY;

                    invalidate();
                }
            }
        });
        slideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //trigger second animation (pulse)
                animatePulse();
            }
        });

        slideAnim.start();
    }

    public CircleFinishView(Context context) {
        this(context, null);
    }

    public CircleFinishView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFinishView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(outerRect, whitePaint);

        canvas.drawOval(innerRect, fillPaint);

        canvas.drawText(displayText, textX, textY, textPaint);
    }

    /**
     * Runs on every resize and rebuilds both rectangles, dropping any animated bounds. For a 300 x
     * 500 view the outer oval is (0, 200, 300, 500), the inner (20, 220, 280, 480), and the text
     * size 225.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewSize = w;
        viewHeight = h;
        offsetY = h - w;
        currentSize = w;

        //set the text size

        textPaint.setTextSize(w - 75);
        displayText = "1";
        textX = viewSize / 2f;
        fontMetrics = textPaint.getFontMetrics();
        textY = viewSize / 2f - (fontMetrics.top + fontMetrics.bottom) / 2f + offsetY - textOffset;

        outerRect = new RectF(0, offsetY, viewSize, viewSize + offsetY);
        innerRect = new RectF(ringPadding, ringPadding + offsetY,
                viewSize - ringPadding, viewSize - ringPadding + offsetY);
    }
}
