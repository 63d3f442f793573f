/*
 * Paints a vertical gradient behind its children, from startColor at the top to endColor at the
 * bottom. The gradient is built only in onSizeChanged, so setColors takes effect only if it is
 * called before the view gets or changes its size.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ThemeBgGradientView extends RelativeLayout {

    public LinearGradient gradient;
    public Paint paint;
    public int startColor;
    public int endColor;

    public ThemeBgGradientView(Context context) {
        this(context, null);
    }

    public ThemeBgGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeBgGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int startColor, int endColor){
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Skips painting until the view has a width; the gradient is drawn before super so the
        // children appear over it.
        if(getWidth() != 0) {
            if(paint == null){
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
            }
            if(gradient != null) {
                paint.setShader(gradient);
                canvas.drawRect(0,0, getWidth(), getHeight(), paint);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // CLAMP repeats the edge colors outside 0..height, and getHeight already equals h at this
        // point.
        gradient = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
