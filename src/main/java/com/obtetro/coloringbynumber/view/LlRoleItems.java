/*
 * LinearLayout that rebuilds its children from a list of RoleItemsBean, one square ImageView per
 * bean with the given size and right and bottom margins. Each image is loaded through GlideApp:
 * the painted image if the picture is finished, otherwise the default image.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

import java.util.List;

import com.obtetro.coloringbynumber.GlideApp;

public class LlRoleItems extends LinearLayout {
    public LlRoleItems(Context context) {
        this(context, null);
    }

    public LlRoleItems(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LlRoleItems(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadItems(List<RoleItemsBean> beans, int size, int rm, int bm) {
        // Clears any Glide request aimed at the layout itself and removes the previous children
        // before new ones are added.
        GlideApp.with(this).clear(this);
        this.removeAllViews();
        int viewSize = size;
        int rightMargin = rm;
        int bottomMargin = bm;
        // beans must be non-null; an empty list leaves the layout empty.
        for (int i = 0; i < beans.size(); i++) {
            RoleItemsBean b = beans.get(i);
            ImageView imageView = new ImageView(getContext());
            // Size and margins are pixels in LinearLayout.LayoutParams.
            LayoutParams layoutParams = new LayoutParams(viewSize, viewSize);
            layoutParams.rightMargin = rightMargin;
            layoutParams.bottomMargin = bottomMargin;
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.addView(imageView);
            // The request is tied to this view and decoded at size x size pixels.
            GlideApp.with(this)
                    .load(b.getIsPicFinish() ? b.getPaintUrl() : b.getDefaultUrl())
                    .override(viewSize, viewSize)
                    .into(imageView);
        }
    }
}
