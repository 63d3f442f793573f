/*
 * Reveals text one piece at a time. setContent splits the content on "^" and shows the first
 * piece, and showNextPiece swaps in the next one. startScrollAnimation moves the top edge of a
 * white cover rectangle from the top padding down to the bottom padding, so onDraw uncovers the
 * text line by line. Until an animation has run, scrollY stays 0 and the cover hides the whole
 * text area.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SlowlyPresentTv extends AppCompatTextView {

    public Paint paint;
    public RectF drawRect = new RectF();
    public int scrollY;
    public ValueAnimator scrollAnimator;
    public String[] pieces;
    public int pieceCount;
    public int pieceIndex;//0~n-1

    public SlowlyPresentTv(Context context) {
        this(context, null);
    }

    public SlowlyPresentTv(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlowlyPresentTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public boolean showNextPiece(){
        // Returns false for single-piece content or when the last piece is already showing, and
        // callers use that as the end signal.
        if(pieceCount > 1 && pieceIndex < pieceCount - 1){
            setText(pieces[++pieceIndex]);
            // Each later piece gets the same 700 ms reveal.
            post(() -> startScrollAnimation(700));
            return true;
        }
        return false;
    }

    public void startScrollAnimation(long duration){
        // A new animator is created on every call, running from the top padding to the bottom of
        // the content area.
        scrollAnimator = ValueAnimator.ofInt(getPaddingTop(), getHeight() - getPaddingBottom());
        scrollAnimator.setDuration(duration);
        scrollAnimator.addUpdateListener(animation -> {
            scrollY = (int) animation.getAnimatedValue();
            invalidate();
        });
        scrollAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRect.left = getPaddingLeft();
        drawRect.right = getWidth() - getPaddingRight();
        // The cover spans from scrollY to the bottom padding and shrinks as scrollY grows; at
        // scrollY 0 everything is hidden.
        drawRect.top = scrollY;
        drawRect.bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(drawRect, paint);
    }

    public void setContent(String content){
        if(content.contains("^")) {
            // String.split drops trailing empty strings, so "a^b^" gives two pieces and "a^" gives
            // one.
            pieces = content.split("\\^");
            setText(pieces[0]);
            pieceCount = pieces.length;
            pieceIndex = 0;
        }else{
            setText(content);
            // This branch leaves pieces and pieceIndex untouched; pieceCount 1 alone makes
            // showNextPiece return false.
            pieceCount = 1;
        }
    }

}
