/*
 * An image view that paints a vertical two-color gradient behind its image, from colors[0] at the
 * top to colors[1] at the bottom.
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

public class DrawableFadeOutView extends AppCompatImageView {

    public LinearGradient gradient;
    public Paint fadePaint;

    /**
     * Needs at least two entries; only the first two are used.
     */
    public int[] colors = new int[]{0xffffaeba, 0xfff5f5f5};

    public DrawableFadeOutView(Context context) {
        this(context, null);
    }

    public DrawableFadeOutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableFadeOutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onDraw rebuilds the gradient each time, so the stored array is what counts. invalidate makes
     * the new colors show.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        gradient = new LinearGradient(0, 0, 0, getHeight(), this.colors[0], this.colors[1], Shader.TileMode.CLAMP);
        invalidate();
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        // Before layout the width is 0 and only the image is drawn. Rebuilding the gradient each
        // draw keeps it matched to the current height.
        if (getWidth() != 0) {
            // Paint object for drawing the rect
            if (fadePaint == null) {
                fadePaint = new Paint();
                fadePaint.setStyle(Paint.Style.FILL);
            }

            // create LinearGradient object
            gradient = new LinearGradient(0, 0, 0, getHeight(), this.colors[0], this.colors[1], Shader.TileMode.CLAMP);

            if(gradient != null) {
                // assign shader to our fadePaint
                fadePaint.setShader(gradient);

                // draw rectangle using fadePaint
                canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
            }
        }

        // Called last so the image lies over the gradient.
        super.onDraw(canvas);
    }
}
