/*
 * Scroller that overrides both startScroll overloads so that every scroll runs for the same fixed
 * time.
 */
package app.popup;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take scrollDuration ms, whatever duration the caller asks for.
 * Set into a ViewPager it gives every page change the same speed.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * In milliseconds; a change affects only scrolls started after it.
     */
    public int scrollDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is ignored; a request for 600 ms still takes scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
