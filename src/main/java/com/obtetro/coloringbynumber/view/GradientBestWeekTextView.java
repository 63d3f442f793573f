/*
 * Text view whose glyphs are filled with a two-color linear gradient taken from styled attributes.
 * The gradient runs diagonally from the top-left to the bottom-right corner and is rebuilt on
 * every size change.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class GradientBestWeekTextView extends AppCompatTextView {

    public LinearGradient gradient;
    public int startColor;
    public int endColor;

    public Paint paint;
    public String text;

    public GradientBestWeekTextView(Context context) {
        this(context, null);
    }

    public GradientBestWeekTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBestWeekTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientBestWeekTextView);
        // Colors are read by position in the styleable: index 1 is the start color (default black)
        // and index 0 the end color (default white).
        startColor = typedArray.getColor(1, Color.BLACK);
        endColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader goes on the TextView's own paint, so super.onDraw fills the text with it; for
        // a 200x60 view it runs from (0,0) to (200,60), and CLAMP holds the end colors beyond.
        Shader shader = new LinearGradient(0, 0, w, h, new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        getPaint().setShader(shader);
    }
}
