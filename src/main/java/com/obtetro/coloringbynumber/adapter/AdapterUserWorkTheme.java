/*
 * Shows theme cover images in a grid. The constructor works out one fixed cell height from the
 * screen width, and convert applies that height to each card before loading the theme image
 * through a request built by RequestFactory.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.RequestFactory;

public class AdapterUserWorkTheme extends BaseQuickAdapter<UserWorkThemeBean, BaseViewHolder> {

    public int itemHeight;

    public AdapterUserWorkTheme() {
        super(R.layout.item_user_work_theme);
        // Usable width is the screen minus SPAN_COUNT+1 gutters of 12dp. E.g. 1080px wide, 12dp =
        // 36px, 2 columns: 1080 - 108 = 972.
        int screenWith = AppUtils.getScreenWidth(AppUtils.getApplication()) - AppUtils.dpToPx(AppUtils.getApplication(), 12.0F) * (DimensionConstants.SPAN_COUNT + 1);
        // Column width divided by 0.75 gives a 3:4 width-to-height card. Continuing the example:
        // 972 / 2 = 486, and 486 / 0.75 = 648px.
        itemHeight = (int) (screenWith / (float) DimensionConstants.SPAN_COUNT / 0.75f);
    }

    @Override
    public void convert(BaseViewHolder helper, UserWorkThemeBean item) {
        helper.getView(R.id.cv_item).getLayoutParams().height = itemHeight;
        try {
            // A failure while building or starting the load is swallowed, leaving the card without
            // an image.
            GlideApp.with(mContext).load(RequestFactory.buildRequest(item.getThemeImg())).into((ImageView) helper.getView(R.id.iv_user_work_theme));
        } catch (Exception e) {
        }
    }
}
