/*
 * A card that shrinks to 94% while pressed and scales back on release. It fires its click only
 * when the touch stayed within TOUCH_SLOP pixels of the press point. On release, onTouchEvent
 * posts a delayed message to clickHandler, which calls performClick after the scale-back. Every
 * touch event is consumed, so clicks arrive only by this path.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

import org.jetbrains.annotations.NotNull;

public class ScaleCardView extends CardView {

    /**
     * Raw pixels, not dp; movement beyond this on either axis means the touch will not click.
     */
    public static final int TOUCH_SLOP = 20;
    public float downX, downY;
    public boolean hasMoved;
    public static final int ANIMATION_DURATION = 150;

    public ScaleCardView(Context context) {
        this(context, null);
    }

    public ScaleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Main-thread handler. The delayed message lets the 150 ms scale-back finish before click
     * listeners run.
     */
    public Handler clickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NotNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x009A) {
                clearAnimation();
                performClick();
            }
        }
    };

    public ScaleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so pointer actions from extra fingers match no case and are
        // ignored.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                hasMoved = false;
                animate().scaleX(0.94f).scaleY(0.94f).setDuration(ANIMATION_DURATION).start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > TOUCH_SLOP
                        || Math.abs(event.getY() - downY) > TOUCH_SLOP) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
                if (!hasMoved) {
                    // Delayed by ANIMATION_DURATION so the click lands as the card returns to full
                    // size.
                    clickHandler.sendEmptyMessageDelayed(0x009A, ANIMATION_DURATION);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch only restores the scale and never clicks.
                animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
