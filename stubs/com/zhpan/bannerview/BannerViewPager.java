// Stand-in for the zhpan BannerViewPager library: pages through the items of its adapter, turning
// pages on its own while auto-play runs and the lifecycle is resumed, with a row of dots below.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends RelativeLayout {
    private final ViewPager2 pager;
    private final View indicator;
    private BaseBannerAdapter<T, VH> adapter;
    private boolean autoPlay;
    private int interval = 3000;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                int next = (pager.getCurrentItem() + 1) % count;
                // Going from the last page to the first jumps there without animation here, where
                // the library keeps looping forward.
                pager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicator = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                int count = adapter == null ? 0 : adapter.getItemCount();
                float radius = 3 * density;
                float startX = getWidth() / 2f - (count - 1) * 5 * density;
                for (int i = 0; i < count; i++) {
                    paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
                    canvas.drawCircle(startX + i * 10 * density, getHeight() / 2f, radius, paint);
                }
            }
        };
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (16 * density));
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(indicator, indicatorParams);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** Milliseconds a page change takes; auto-play moves on after the page has shown for as long again. */
    public BannerViewPager<T, VH> setScrollDuration(int duration) {
        // The duration is not applied to the page animation here, as the library does. It only
        // sets the auto-play delay to twice its value, so 500 gives 1000 ms between pages.
        this.interval = 2 * duration;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
        return this;
    }

    /** Auto-play pauses while the lifecycle is paused and stops when it is destroyed. */
    public BannerViewPager<T, VH> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                startLoop();
            } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
                stopLoop();
            }
        });
        return this;
    }

    /** ViewPager2.ORIENTATION_HORIZONTAL (0) or ORIENTATION_VERTICAL (1). */
    public BannerViewPager<T, VH> setOrientation(int orientation) {
        pager.setOrientation(orientation);
        return this;
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Shows the items from the first page on. */
    public void create(List<T> data) {
        adapter.setData(data);
        pager.setAdapter(adapter);
        indicator.invalidate();
        startLoop();
    }

    private void startLoop() {
        stopLoop();
        if (autoPlay) {
            postDelayed(loopTask, interval);
        }
    }

    private void stopLoop() {
        removeCallbacks(loopTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
