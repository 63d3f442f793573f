/*
 * Shrinks the whole layout to 94% of its size on press and scales it back on release or cancel. A
 * release that has not moved past moveThreshold posts message 154, and the handler turns that into
 * clearAnimation and performClick. The touch fields connect the down, move and up events of one
 * gesture.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;

public class ScaleRelativeLayout extends RelativeLayout {

    public static final int animDuration = 150;
    public static final int moveThreshold = 20;

    /**
     * Runs on the main looper, so performClick always happens on the UI thread; messages other
     * than 154 are ignored.
     */
    public Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NotNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 154) {
                clearAnimation();
                performClick();
            }
        }
    };

    public float downX;
    public float downY;
    /**
     * Becomes true once the finger strays more than moveThreshold on either axis, and stays true
     * until the next ACTION_DOWN.
     */
    public boolean hasMoved;


    public ScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                hasMoved = false;

                animate().scaleX(0.94f).scaleY(0.94f).setDuration(animDuration).start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is tested on its own: down at (100,100) and a move to (115,125) gives
                // dy 25 > 20, so this gesture will not click.
                if (Math.abs(event.getX() - downX) > moveThreshold || Math.abs(event.getY() - downY) > moveThreshold) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start();

                if (!hasMoved) {
                    // The delay of animDuration lets the 150 ms scale-back run before the click
                    // fires.
                    clickHandler.sendEmptyMessageDelayed(154, animDuration);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the size but never posts a click.
                animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start();
                break;
        }
        // Returning true for every action keeps MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
