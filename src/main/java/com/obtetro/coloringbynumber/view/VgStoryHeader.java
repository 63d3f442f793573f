/*
 * Empty ViewGroup: every constructor chains to the three-argument one, and onLayout does nothing,
 * so children are never positioned.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class VgStoryHeader extends ViewGroup {

    public VgStoryHeader(Context context) {
        this(context, null);
    }

    public VgStoryHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VgStoryHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }


}
