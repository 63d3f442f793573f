/*
 * Acts as a pressable image: while pressed it shows the mask drawable and shrinks to 94%, and on
 * release or cancel it restores the normal drawable and full size. A release with no movement
 * beyond moveThreshold on either axis schedules message 154. The main-thread handler then clears
 * animation and calls performClick after animDuration, so the click follows the scale-back.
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

public class ScaleVoteImageView extends AppCompatImageView {

    public static final int animDuration = 150;
    public static final int moveThreshold = 20;

    /**
     * Bound to the main looper so the delayed click runs on the UI thread; only message 154 acts.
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
     * Set once the finger strays more than moveThreshold from the down point; cleared again on
     * every new press.
     */
    public boolean hasMoved;


    public ScaleVoteImageView(Context context) {
        this(context, null);
    }

    public ScaleVoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleVoteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                hasMoved = false;

                // The pressed look is this mask drawable plus the shrink below; both UP and CANCEL
                // put icon_best_week_vote back.
                setImageResource(R.drawable.icon_best_week_vote_mask);

                animate().scaleX(0.94f).scaleY(0.94f).setDuration(animDuration).start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Down at (100,100) and a move to (115,125) gives dy 25 > 20, so the later release
                // posts no click.
                if (Math.abs(event.getX() - downX) > moveThreshold || Math.abs(event.getY() - downY) > moveThreshold) {
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.icon_best_week_vote);

                animate().scaleX(1f).scaleY(1f).setDuration(animDuration).start();

                if (!hasMoved) {
                    clickHandler.sendEmptyMessageDelayed(154, animDuration);
                }
                break;
            // Cancel restores image and scale but never schedules a click.
            case MotionEvent.ACTION_CANCEL:
                setImageResource(R.drawable.icon_best_week_vote);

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
