/*
 * Overrides both of ViewPager's touch hooks to return false, which removes its drag handling and
 * keeps the rest, adapters and page listeners included.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes: pages change only through setCurrentItem, e.g. from the bottom
 * tabs. Touches still reach the pages' own views.
 */
public class DisallowScrollPager extends ViewPager {

    public DisallowScrollPager(Context context) {
        super(context);
    }

    public DisallowScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets every touch go straight to the page's children.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event hands unclaimed touches back up to the parent instead of
        // starting a drag.
        return false;
    }
}
