/*
 * Draws a circular progress indicator: a white arc runs clockwise from the top over progress
 * percent of the circle, with a centered "N%" label. Under it lie a fill circle and a ring, both
 * painted with color 0, which is fully transparent. All geometry comes from getWidth(), which
 * assumes a square view. setPaintProgress accepts only 0..100 and redraws only when the value
 * changes.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.AppUtils;

/**
 * 居中展示百分比的圆形进度 View
 */
public class VideoCircleProgressView extends View {

    public static final int TRANSPARENT_COLOR = 0;
    public static final int WHITE_COLOR = 0xFFFFFFFF;
    public Paint paint;

    public int progress = 0;

    public RectF arcRect;

    public int ringPadding = 0;

    public int strokeSegments;

    public VideoCircleProgressView(Context context) {
        this(context, null);
    }

    public VideoCircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(AppUtils.spToPx(context, 14.0F));

        strokeSegments = 10;

        ringPadding = AppUtils.dpToPx(context, 3.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画整个圆底
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TRANSPARENT_COLOR);
        canvas.drawCircle(getWidth() / 2f, getWidth() / 2f, getWidth() / 2f, paint);


        int radius = getWidth() / 2;

        // 画环
        int strokeWidth = (getWidth() - ringPadding) / 2 / strokeSegments;
        int circleRadius = (getWidth() - ringPadding) / 2;

        // 底部的小圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(TRANSPARENT_COLOR);
        canvas.drawCircle(radius, radius, circleRadius - strokeWidth / 2f, paint);


        // 画上面那个大的环
        if (arcRect == null) {
            arcRect = new RectF(strokeWidth / 2f + ringPadding / 2f,
                    strokeWidth / 2f + ringPadding / 2f,
                    radius * 2 - strokeWidth / 2f - ringPadding / 2f,
                    radius * 2 - strokeWidth / 2f - ringPadding / 2f);
        }

        paint.setColor(WHITE_COLOR);
        // Each percent is 3.6 degrees; progress 25 sweeps 90° from -90 (twelve o'clock) to three
        // o'clock.
        canvas.drawArc(arcRect, -90, (3.6f * progress), false, paint);


        // 画中间加载百分比
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(WHITE_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        float centerX = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centers the text's glyphs vertically
        // on the circle's center.
        float centerY = getWidth() / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(progress + "%", centerX, centerY, paint);
    }

    // 设置进度
    public void setPaintProgress(int progress) {

        // Values outside 0..100 are ignored; an unchanged value skips the redraw.
        if (progress > 100 || progress < 0) {
            return;
        }

        if (this.progress == progress) {
            return;
        }

        this.progress = progress;

        invalidate();
    }
}
