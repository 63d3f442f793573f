/*
 * Paints a top-to-bottom linear gradient over the whole view and then lets the image view draw its
 * content on top. setGradientColors builds the gradient from the view's current height, so it
 * needs to run after layout; a later size change does not rebuild it.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerGradientView extends AppCompatImageView {
    public Paint paint;
    public int startColor;
    public int endColor;
    public LinearGradient gradient;

    public BannerGradientView(Context context) {
        this(context, null);
    }

    public BannerGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        gradient = new LinearGradient(0, 0, 0, getHeight(), this.startColor, this.endColor, Shader.TileMode.CLAMP);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // Skips the fill until the view has a width. The Paint is created once and reused.
        if (getWidth() != 0) {
            if (paint == null) {
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
            }
            if (gradient != null) {
                paint.setShader(gradient);

                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        }
        // Called last so the image is drawn above the gradient.
        super.onDraw(canvas);
    }

}
