/*
 * Binds skin choices into list rows, each showing a cover image loaded with Glide, the skin's
 * name, and a status label shown only when skinStatus is 1.
 */
package com.obtetro.coloringbynumber.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;

import com.obtetro.coloringbynumber.GlideApp;

public class AdapterSkin extends BaseQuickAdapter<SkinBean, BaseViewHolder> {

    public AdapterSkin() {
        super(R.layout.adapter_skin);
    }
    @Override
    public void convert(@NonNull BaseViewHolder helper, SkinBean item) {
        ImageView coverIv = helper.getView(R.id.skin_cover_iv);
        // The cover view's layout-param size is passed to Glide's override, so the image is
        // decoded at the size the layout declares.
        int width = coverIv.getLayoutParams().width;
        int height = coverIv.getLayoutParams().height;
        TextView nameTv = helper.getView(R.id.skin_name_tv);

        GlideApp.with(mContext)
                .load(item.getSkinCoverLandscapeUrl())
                .override(width, height)
                .into(coverIv);
        nameTv.setText(item.getSkinName());

        TextView statusTv = helper.getView(R.id.skin_status_tv);
        // Any skinStatus other than 1 hides the label, which also clears it on recycled rows.
        if (item.skinStatus == 1) {
            statusTv.setVisibility(View.VISIBLE);
        } else {
            statusTv.setVisibility(View.GONE);
        }

    }
}
