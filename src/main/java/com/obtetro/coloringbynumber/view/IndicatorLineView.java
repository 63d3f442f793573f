/*
 * View that draws a vertical dashed line down its horizontal center, as thick as the view is wide,
 * in lineColor. Its paint is rebuilt from the new size on every size change, with 8 px dashes and
 * 4 px gaps.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class IndicatorLineView extends View {
    public Paint linePaint;

    public int lineColor = Color.parseColor("#DA0E2C");
    public int lineWidth;
    public int lineHeight;

    public IndicatorLineView(Context context) {
        this(context, null);
    }

    public IndicatorLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is null until the first size change, so nothing is drawn before layout.
        if (linePaint != null) {
            canvas.drawLine(lineWidth / 2f, 0, lineWidth / 2f, lineHeight, linePaint);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineWidth = w;
        lineHeight = h;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(w);
        // Dash pattern: 8 px drawn, 4 px skipped, starting at phase 0.
        linePaint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));
        linePaint.setColor(lineColor);
    }

    /**
     * Only lineColor changes; the paint takes it on the next onSizeChanged. Color.parseColor
     * throws IllegalArgumentException for a string it cannot parse.
     */
    public void setPaintColor(String color) {
        lineColor = Color.parseColor(color);
    }
}
