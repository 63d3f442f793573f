/*
 * A draggable floating icon. On press it swaps to the pressed artwork for the current enlarge or
 * reduce mode. On move it follows raw screen coordinates, kept inside side, top and bottom
 * margins. On release it restores the normal artwork and fires the click listener if the finger
 * moved no more than 10 px on either axis. It then slides to the nearer screen edge over 300 ms,
 * and the margins come from dp values in the constructor.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import app.util.AppPrefs;
import app.util.AppUtils;

/**
 * 缩放图片上显示的图片
 */
public class FloatingScaleView extends AppCompatImageView {

    /**
     * Pixel distances the icon keeps from the screen edges while dragged; sideMargin is also the
     * gap left after snapping.
     */
    public float bottomMargin;
    public float topMargin;
    public float sideMargin;
    public boolean isTablet;

    /**
     * The press point is kept for the tap test on release, while touchStartX/Y are moved on every
     * MOVE to give incremental deltas.
     */
    public int pressDownX = 0;
    public int pressDownY = 0;
    public int releaseX = 0;
    public int releaseY = 0;

    /**
     * true 显示放大的icon，false 显示缩小的icon
     */
    public boolean enlarged = true;

    /**
     * Screen size is read once in the constructor and bounds every drag and snap.
     */
    public int screenHeight;
    public int screenWidth;

    public int touchStartX;
    public int touchStartY;

    public OnScaleClickListener clickListener;

    /**
     * Only the flag changes; the drawable switches on the next press or release.
     */
    public void setMode(boolean enlarged) {
        this.enlarged = enlarged;
    }

    public FloatingScaleView(Context context) {
        this(context, null);
    }

    public FloatingScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        screenHeight = resources.getDisplayMetrics().heightPixels;
        screenWidth = resources.getDisplayMetrics().widthPixels;

        // isTablet holds the result of AppPrefs.isSpecialUser and selects a 160dp rather than
        // 200dp bottom margin.
        isTablet = AppPrefs.isSpecialUser(context);

        float bottomDp = isTablet ? 160f : 200f;

        bottomMargin = AppUtils.dpToPx(context, bottomDp);
        topMargin = AppUtils.dpToPx(context, 50f);
        sideMargin = AppUtils.dpToPx(context, 12f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so the deltas stay correct while the view itself
        // moves under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (enlarged) {
                    setImageResource(R.drawable.icon_path_enlarge_press);
                } else {
                    setImageResource(R.drawable.icon_path_reduce_press);
                }
                touchStartX = x;
                pressDownX = x;
                touchStartY = y;
                pressDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                //计算x和y的偏移量
                int dx = x - touchStartX;
                int dy = y - touchStartY;
                //更新x,y坐标
                float top = getX() + dx;
                // Despite the names, top is the proposed x and right the proposed y; left and
                // bottom receive the clamped x and y.
                float right = getY() + dy;
                float left;
                float bottom;
                // 左边移出屏幕范围
                if (top < 0) {
                    left = 0;
                }
                // 右边移出屏幕范围
                else if (top > screenWidth - getWidth()) {
                    left = screenWidth - getWidth();
                } else {
                    left = top;
                }
                // icon左边移出最小值
                if (left < sideMargin) {
                    left = sideMargin;
                }

                // After both checks x lies in [sideMargin, screenWidth - width - sideMargin]; e.g.
                // screen 1080, width 120, sideMargin 36 gives x between 36 and 924.
                if (left > screenWidth - getWidth() - sideMargin) {
                    left = screenWidth - getWidth() - sideMargin;
                }
                // icon向上移出最小值
                if (right < 0) {
                    bottom = 0;
                }
                // icon向下移出最小值
                else if (right > screenHeight - getHeight() - bottomMargin) {
                    bottom = screenHeight - getHeight() - bottomMargin;
                } else {
                    bottom = right;
                }

                // The top clamp runs last, so if the bottom limit falls below topMargin the icon
                // still sits at topMargin.
                if (bottom < topMargin) {
                    bottom = topMargin;
                }

                setX(left);
                setY(bottom);
                // Resetting the start point makes the next MOVE add only the new movement.
                touchStartX = x;
                touchStartY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (enlarged) {
                    setImageResource(R.drawable.icon_path_enlarge);
                } else {
                    setImageResource(R.drawable.icon_path_reduce);
                }
                releaseX = (int) event.getRawX();
                releaseY = (int) event.getRawY();
                // Tap tolerance in pixels: press (500,800) and release (506,795) give max(6,5)=6,
                // which is ≤ 10, so it counts as a click.
                int maxMove = 10;
                if (Math.max(Math.abs(Math.abs(releaseX) - Math.abs(pressDownX)), Math.abs(Math.abs(releaseY) - Math.abs(pressDownY))) <= maxMove) {
                    //点击事件
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
                // Snapping also runs after a tap, so a tapped icon still settles at an edge.
                snapToEdge(x);
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view for the whole gesture.
        return true;
    }

    /**
     * 松手后将图标吸附到较近一侧的屏幕边缘
     * @param touchX 松手时的x坐标
     */
    private void snapToEdge(int touchX) {
        // The release x, not the view's position, picks the side: a finger at or right of the
        // screen middle snaps right.
        if (touchX >= (screenWidth / 2)) {
            // xBy moves by the remaining distance, so the icon ends at screenWidth - width -
            // sideMargin.
            animate().setDuration(300).xBy(screenWidth - getWidth() - sideMargin - getX()).start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "x", getX(), sideMargin);
            objectAnimator.setDuration(300);
            objectAnimator.start();
        }
    }

    /**
     * Overloads setOnClickListener with a different type; this listener is the one onTouchEvent
     * calls on a tap.
     */
    public void setOnClickListener(OnScaleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnScaleClickListener {
        void onClick();
    }
}
