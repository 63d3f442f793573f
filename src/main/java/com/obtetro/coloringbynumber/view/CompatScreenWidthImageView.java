/*
 * An image view that takes the full offered width and sets its height to keep the drawable's
 * aspect ratio. Without a drawable it measures normally.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CompatScreenWidthImageView extends AppCompatImageView {

    public CompatScreenWidthImageView(Context context) {
        this(context, null);
    }

    public CompatScreenWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatScreenWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height rounds up: a 1080 px width with a 400 x 300 drawable gives 810, and with
            // a 400 x 301 drawable 813.
            int height = (int)Math.ceil((float) width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
