/*
 * Image view that, while showBorder is set, strokes an arc around its center. The arc starts at
 * the top (-90°) and sweeps by sweepAngle degrees. The ring radius is half of 42dp and the stroke
 * is 3dp. setSweepAngle turns a 0..1 ratio into degrees, and setShowBorder toggles the ring; both
 * request a redraw.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppUtils;

/**
 * 画笔工具图标，可在外圈绘制进度弧线
 */
public class ImageViewToolBrush extends AppCompatImageView {

    /**
     * 外圈弧线的颜色
     */
    public int brushColor = Color.parseColor("#5AD255");

    /**
     * 选择画笔颜色外的圆半径
     */
    public float radius;

    /**
     * 选择画笔颜色外的圆圈宽度
     */
    public float strokeWidth;

    /**
     * Built on the first bordered draw from the current width and height, then reused.
     */
    public RectF arcBounds;

    public float sweepAngleRatio;

    public boolean showBorder;

    public Paint arcPaint;

    /**
     * Sweep in degrees given to drawArc; the initial -90 draws a quarter arc counterclockwise from
     * the top if the border is shown before any ratio is set.
     */
    public int sweepAngle = -90;

    public ImageViewToolBrush(Context context) {
        this(context, null);
    }

    public ImageViewToolBrush(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewToolBrush(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = AppUtils.dpToPx(context, 42) / 2f;
        strokeWidth = AppUtils.dpToPx(context, 3);
    }

    public float getSweepAngleRatio() {
        return sweepAngleRatio;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) {
            return;
        }

        if (arcPaint == null) {
            arcPaint = new Paint();
            arcPaint.setStrokeJoin(Paint.Join.ROUND);
            arcPaint.setStrokeWidth(strokeWidth);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setDither(true);
            arcPaint.setAntiAlias(true);
            arcPaint.setColor(brushColor);
        }
        if (arcBounds == null) {
            arcBounds = new RectF();
            // The ring is centered on the view, and its rectangle is widened by half the stroke so
            // the stroke's inner edge lies on radius.
            arcBounds.set(
                    (float) getWidth() / 2 - radius - strokeWidth / 2,
                    (float) getHeight() / 2 - radius - strokeWidth / 2,
                    (float) getWidth() / 2 + radius + strokeWidth / 2,
                    (float) getHeight() / 2 + radius + strokeWidth / 2);
        }
        canvas.drawArc(arcBounds, -90, sweepAngle,false, arcPaint);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        if (!showBorder) {
            // Hiding resets the sweep to its initial -90, which is what shows if the border
            // returns without a new ratio.
            sweepAngle = -90;
        }
        invalidate();
    }

    public void setSweepAngle(float ratio) {
        sweepAngleRatio = ratio;
        // A ratio of 0.25 gives 90 degrees; the cast truncates, so 0.999 gives 359.
        sweepAngle = (int) (sweepAngleRatio * 360f);
        invalidate();
    }
}
