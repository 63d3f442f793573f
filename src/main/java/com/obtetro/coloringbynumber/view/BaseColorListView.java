/*
 * RecyclerView that stops intercepting touch events while its animation flag is set, so touches go
 * to child views instead of starting a list gesture. The flag is set from outside with
 * setAnimationIng and read with isAnimating, and the skin hooks do nothing.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import skinning.Skinnable;

public class BaseColorListView extends RecyclerView implements Skinnable {

    public boolean animationRunning;

    public BaseColorListView(Context context) {
        this(context,null);
    }

    public BaseColorListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseColorListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public boolean isAnimating() {
        return animationRunning;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (animationRunning) {
            // Returning false hands the event on to the children rather than letting the list
            // claim it for scrolling.
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setAnimationIng(boolean ing) {
        animationRunning = ing;
    }

    @Override
    public void applySkin() {

    }

    @Override
    public void removeSkin() {

    }
}
