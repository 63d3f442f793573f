/*
 * An image button that swaps to a mask drawable and shrinks to 94% while pressed, then restores
 * the normal drawable and scale on release or cancel. A release that never moved more than
 * TOUCH_SLOP pixels from the press point posts a delayed message to clickHandler. The handler
 * calls performClick once the 150 ms scale-back has run. onTouchEvent consumes every event, so
 * clicks arrive only this way, as in ScaleCardView.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import org.jetbrains.annotations.NotNull;

public class ScaleEnterImageView extends AppCompatImageView {

    /**
     * Raw pixels checked on each axis separately.
     */
    public static final int TOUCH_SLOP = 20;
    public float downX, downY;
    public boolean hasMoved;
    public static final int ANIMATION_DURATION = 150;

    public ScaleEnterImageView(Context context) {
        this(context, null);
    }

    public ScaleEnterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Main-thread handler, so the click runs on the UI thread after the delay.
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

    public ScaleEnterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so actions from extra fingers fall through the switch.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                hasMoved = false;
                // The mask is set on down and replaced by the normal image on both up and cancel,
                // so each ended touch restores it.
                setImageResource(R.drawable.icon_best_week_btn_enter_mask);
                animate().scaleX(0.94f).scaleY(0.94f).setDuration(ANIMATION_DURATION).start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > TOUCH_SLOP
                        || Math.abs(event.getY() - downY) > TOUCH_SLOP) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.icon_best_week_btn_enter);
                animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
                if (!hasMoved) {
                    // Only a touch that never passed the slop clicks, and only after the
                    // scale-back delay.
                    clickHandler.sendEmptyMessageDelayed(0x009A, ANIMATION_DURATION);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setImageResource(R.drawable.icon_best_week_btn_enter);
                // A cancelled touch restores the look but never clicks.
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
