/*
 * Shine effect drawn on a view rotated 25 degrees. The first nonzero size fixes two white bands
 * and builds an animator. The animator moves the bands from -width to +width over one second while
 * the view's alpha goes 0 → 1 → 0. A translucent disc and the bands are drawn only while running
 * is set. startShine and stopShine do nothing until the animator exists.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LightingView extends View {

    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Width of the right band's offset step, width/8 + 3; a 160 px view gives 23.
     */
    public int shineWidth;

    public int leftRectStart;
    public int leftRectEnd;

    public RectF leftRect;
    public int rightRectStart;
    public int rightRectEnd;
    public RectF rightRect;

    public Paint circlePaint;
    public Paint rectPaint;

    public ValueAnimator sweepAnimator;

    public boolean running = false;

    public LightingView(Context context) {
        this(context, null);
    }

    public LightingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        // The disc uses alpha byte 0x4D and the bands 0xB3, so the disc is fainter than the bands.
        circlePaint.setColor(0x4DFFFFFF);
        rectPaint = new Paint();
        rectPaint.setColor(0xB3FFFFFF);
        leftRect = new RectF();
        rightRect = new RectF();
        // The rotation tilts the vertical bands into diagonal streaks.
        setRotation(25);
    }

    private void initAnimator() {
        // The "trans" and "al" names are read back in the listener; the translation range is fixed
        // from viewWidth when the animator is built.
        sweepAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("trans", -viewWidth, viewWidth),
                PropertyValuesHolder.ofFloat("al", 0f, 1f, 0f));
        sweepAnimator.setDuration(1000);
        // No repeat count is set, so each start runs one 1000 ms pass.
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.addUpdateListener(animator -> {

            float trans = (float) animator.getAnimatedValue("trans");
            float al = (float) animator.getAnimatedValue("al");

            // Both bands shift by trans; for width 160 and trans -160 the left band spans
            // -160..-70.
            leftRect.set(leftRectStart + trans, 0, leftRectEnd + trans, viewHeight);
            rightRect.set(rightRectStart + trans, 0, rightRectEnd + trans, viewHeight);
            // Alpha peaks at 1 at mid-sweep, so the bands fade in and out as they cross.
            setAlpha(al);
            invalidate();
        });
    }

    public void startShine() {
        // The animator is null before the first sized layout, so earlier calls have no effect.
        if (sweepAnimator != null) {
            running = true;
            sweepAnimator.start();
        }
    }

    public void stopShine() {
        if (sweepAnimator != null) {
            running = false;
            // cancel leaves alpha and the rectangles at their last values; clearing running stops
            // them from being drawn.
            sweepAnimator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, circlePaint);
            canvas.drawRect(leftRect, rectPaint);
            canvas.drawRect(rightRect, rectPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first nonzero size sets the geometry; later size changes keep it.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            shineWidth = viewWidth / 8 + 3;
            leftRectStart = 0;
            leftRectEnd = viewWidth / 2 + 10;
            leftRect.set(0, 0, leftRectEnd, viewHeight);
            // For width 160: the left band is 0..90, and the right band starts at 80+23 = 103 and
            // ends at 80+46+3 = 129.
            rightRectStart = viewWidth / 2 + shineWidth;
            rightRectEnd = viewWidth / 2 + shineWidth * 2 + 3;
            rightRect.set(rightRectStart, 0, rightRectEnd, viewHeight);
            initAnimator();
        }
    }
}
