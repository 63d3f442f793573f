/*
 * NestedScrollView whose height is capped at 510dp. Every measure pass replaces the parent's
 * height spec with AT_MOST 510dp and passes the width spec through. The stored context serves only
 * the dp conversion.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import app.util.AppUtils;

public class MyNestedScrollView extends NestedScrollView {

    public Context context;

    public MyNestedScrollView(@NonNull Context context) {
        super(context);
        initContext(context);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 this is 1530 px: shorter content keeps its own height, taller content gets
        // 1530 and scrolls; the parent's own height limit is replaced, not combined.
        int requiredHeight = AppUtils.dpToPx(context, 510);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(requiredHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
