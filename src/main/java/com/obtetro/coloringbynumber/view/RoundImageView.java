/*
 * Clips the image to a rounded rectangle whose corner radius comes from the first RoundImageView
 * styleable attribute, or 20 px when that attribute is absent. The clip applies only when the
 * drawable is a BitmapDrawable; any other drawable is drawn unclipped.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class RoundImageView extends AppCompatImageView {

    public Path clipPath;
    public float radius;
    public RectF bounds;

    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPath = new Path();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = ta.getDimension(0,20f);
        ta.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(getDrawable() instanceof BitmapDrawable){
            // The path is built once, from the view size at the first bitmap draw, and is not
            // rebuilt if the view later changes size.
            if(bounds == null){
                bounds = new RectF(0,0,getWidth(), getHeight());
                clipPath.addRoundRect(bounds,radius,radius, Path.Direction.CW);
            }

            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        }else{
            super.onDraw(canvas);
        }
    }
}
