/*
 * Remembers where a list came to rest. When scrolling becomes idle, it reads the first visible
 * item position and the left edge of the first child from its LinearLayoutManager and passes both
 * to the registered listener. The layout manager and adapter are captured through the setter
 * overrides, and both must be set for the stored values to be refreshed.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;

import app.util.AppLog;

public class TemplateDetailRecyclerView extends RecyclerView {
    public OnScrollPositionListener scrollListener;
    public int firstVisiblePosition;
    public int firstVisibleOffset;
    public LinearLayoutManager linearLayoutManager;
    public AdapterTemplateDetail templateAdapter;

    public TemplateDetailRecyclerView(Context context) {
        this(context, null);
    }

    public TemplateDetailRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateDetailRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnScrollPositionListener getIOnScrollStateChanged() {
        return scrollListener;
    }

    public void setIOnScrollStateChanged(OnScrollPositionListener scrollChangeListener) {
        scrollListener = scrollChangeListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // 0 is RecyclerView.SCROLL_STATE_IDLE.
        if (state == 0) {
            if (linearLayoutManager != null && templateAdapter != null) {
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                // -1 means no item is visible, for example in an empty list; position 0 is
                // reported instead.
                if (firstVisiblePosition == -1) {
                    firstVisiblePosition = 0;
                }
                View visibleView = linearLayoutManager.getChildAt(0);
                if (visibleView != null) {
                    // The left edge is a horizontal offset, zero or negative when the first item
                    // is partly scrolled off to the left.
                    firstVisibleOffset = visibleView.getLeft();
                }
            }
            // Called on every idle state, even when the managers are missing, with the last stored
            // values (0 and 0 before any update).
            if (scrollListener != null) {
                scrollListener.onScrollPosition(firstVisiblePosition, firstVisibleOffset);
            }
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        try {
            // Casting null gives null. Any other adapter type throws ClassCastException, which is
            // logged, and the field keeps its previous value.
            templateAdapter = (AdapterTemplateDetail) adapter;
        } catch (Exception e) {
            AppLog.logMessage("CJY==template==detail", e.getMessage());
        }
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        try {
            // The same rule applies here: a layout manager that is not a LinearLayoutManager is
            // logged and the previous field value is kept.
            this.linearLayoutManager = ((LinearLayoutManager) layout);
        } catch (Exception e) {
            AppLog.logMessage("CJY==template==layout", e.getMessage());
        }
    }

    public interface OnScrollPositionListener {
        void onScrollPosition(int position, int offset);
    }
}
