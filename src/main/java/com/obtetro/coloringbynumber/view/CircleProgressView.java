/*
 * Draws a round progress indicator: a white disc, a track ring, a progress arc clockwise from 12
 * o'clock and the percentage as centered text. setPaintProgress stores the value and asks for a
 * redraw, and onDraw derives all geometry from the view width.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.AppUtils;

public class CircleProgressView extends View {

    public static final int TRACK_COLOR = Color.parseColor("#E1E0E0");
    public static final int PROGRESS_COLOR = Color.parseColor("#FE8D9A");
    private static final int MAX_PROGRESS = 100;

    public Paint paint;

    public int segments;

    public RectF arcRect;

    public int progress;

    public int ringPadding;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0;
        ringPadding = 0;
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(AppUtils.spToPx(context, 12f));
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Arial Rounded Bold.ttf");
        paint.setTypeface(typeface);

        segments = 6;
        ringPadding = AppUtils.dpToPx(context, 3f);
    }

    /**
     * Values outside 0..100 are ignored, and an unchanged value causes no redraw.
     */
    public void setPaintProgress(int progress) {
        if (progress <= MAX_PROGRESS && progress >= 0) {
            if (this.progress != progress) {
                this.progress = progress;
                invalidate();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw background circle

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);

        int centreX = getWidth() / 2;

        // Both axes use half the width as center. For a 120 px view with 9 px padding, the radius
        // is 55 and the ring width 9, by integer division. The ring is stroked at radius 51.
        int ringWidth = (getWidth() - ringPadding) / 2 / segments;

        int maxRadius = (getWidth() - ringPadding) / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ringWidth);

        paint.setColor(TRACK_COLOR);

        canvas.drawCircle(centreX, centreX, maxRadius - ringWidth / 2, paint);

        //draw proper rects.

        if (arcRect == null) {
            // Built on the first draw and kept afterwards, inset by half the ring and half the
            // padding so the arc lies on the track.
            arcRect = new RectF(ringWidth / 2 + ringPadding / 2, ringWidth / 2 + ringPadding / 2,
                    centreX * 2 - ringWidth / 2f - ringPadding / 2f, centreX * 2 - ringWidth / 2f - ringPadding / 2);
        }

        paint.setColor(PROGRESS_COLOR);

        // 3.6 degrees per percent: 50 draws a half circle.
        float angle = 3.6f * progress;

        canvas.drawArc(arcRect, -90, angle, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#433A33"));
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getWidth() / 2f;
        // Subtracting the mean of ascent and descent centers the text vertically.
        float y = getWidth() / 2f - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2f;

        canvas.drawText(progress + "%", x, y, paint);
    }
}
