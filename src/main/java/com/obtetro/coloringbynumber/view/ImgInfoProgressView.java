/*
 * Circular progress view that draws a white disc, then a full light track ring, then a darker arc.
 * The arc starts at the top and sweeps clockwise in proportion to progress. setPaintProgress takes
 * a 0..1 value, stores it as a percent and redraws only when it changes. All geometry is taken
 * from the width alone.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

/**
 * 作品进度条显示view
 */
public class ImgInfoProgressView extends View {

    public static final int TRACK_COLOR = Color.parseColor("#FFEBEB");
    public static final int PROGRESS_COLOR = Color.parseColor("#FE8D9A");

    public Paint paint;
    public float progress = 0f;
    public RectF arcBounds;
    /**
     * padding is in raw pixels; strokeWidth is set to 2dp in pixels during construction.
     */
    public int padding = 3;
    public int strokeWidth;

    public ImgInfoProgressView(Context context) {
        this(context, null);
    }

    public ImgInfoProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgInfoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        strokeWidth = AppUtils.dpToPx(context, 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景白色
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // Both center coordinates and the radius come from the width.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
        }

        int radius = getWidth() / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        //绘制背景轨道
        {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(TRACK_COLOR);
            // The track radius shrinks by padding and half the stroke to stay inside the disc:
            // width 100, padding 3, stroke 6 gives 50-3-3 = 44.
            canvas.drawCircle(radius, radius, radius - padding - strokeWidth / 2f, paint);
        }

        //绘制进度条
        {
            if (arcBounds == null) {
                // Built once, on the first draw; with the numbers above it is (6, 6, 94, 94), the
                // same circle as the track.
                arcBounds = new RectF(padding + strokeWidth / 2,
                        padding + strokeWidth / 2,
                        radius * 2 - strokeWidth / 2f - padding,
                        radius * 2 - strokeWidth / 2f - padding);
            }
            paint.setColor(PROGRESS_COLOR);
            // 3.6 degrees per percent, so progress 50 sweeps 180 degrees.
            canvas.drawArc(arcBounds, -90, 3.6f * progress, false, paint);
        }
    }

    /**
     * 使用这个方法设置图片进度
     *
     * @param progress 范围：0.0 ~ 1.0
     */
    public void setPaintProgress(float progress) {
        // 0.42 becomes 42; anything outside 0..1, including NaN, fails the check and leaves the
        // previous progress in place.
        float per = progress * 100f;
        if (!(per <= 100f && per >= 0f)) {
            return;
        }
        // An unchanged value skips the redraw.
        if (this.progress != per) {
            this.progress = per;
            invalidate();
        }
    }
}
