/*
 * Text view that draws a rounded-rectangle outline, stroked with a three-color diagonal gradient,
 * behind its text. Corner radius, stroke width and colors come from styled attributes. onDraw
 * builds the gradient, paint and bounds lazily. onSizeChanged clears the gradient and bounds so
 * the next draw sizes them again, while the paint is kept. setGradientColors stores the colors and
 * rebuilds the gradient immediately once the view has a width.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class GradientTextView extends AppCompatTextView {

    public float radius;
    public float strokeWidth;

    public LinearGradient gradient;
    public int startColor;
    public int middleColor;
    public int endColor;

    public Paint paint;
    public RectF bounds;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        // getDimension returns pixels, so a missing attribute gives a 10 px radius and a 3 px
        // stroke.
        radius = typedArray.getDimension(0, 10);
        strokeWidth = typedArray.getDimension(4, 3);
        startColor = typedArray.getColor(3, Color.BLACK);
        middleColor = typedArray.getColor(2, Color.BLACK);
        endColor = typedArray.getColor(1, Color.WHITE);
        typedArray.recycle();
    }

    public void setGradientColors(int startColor, int middleColor, int endColor) {
        this.startColor = startColor;
        this.middleColor = middleColor;
        this.endColor = endColor;
        // Before layout the width is 0, so only the colors are stored and onDraw builds the
        // gradient on its first sized draw.
        if (getWidth() != 0) {
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), new int[] {this.startColor, this.middleColor, this.endColor}, new float[] {0, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no width there is nothing to size the outline to, so only the text is drawn.
        if (getWidth() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The paint is built once, on first draw; the gradient and bounds are rebuilt for the
        // current size after each size change.
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), new int[] {startColor, middleColor, endColor}, new float[] {0, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        if (bounds == null) {
            // Insetting by half the stroke keeps the whole stroke inside the view: stroke 3 on
            // 200x60 gives (1.5, 1.5, 198.5, 58.5).
            bounds = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        }
        // The shader is set on every draw so a gradient replaced by setGradientColors or a resize
        // is picked up.
        paint.setShader(gradient);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The outline is drawn first so the text paints on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = null;
        bounds = null;
    }
}
