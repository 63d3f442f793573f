/*
 * Binds theme records to list rows that show a cover banner, a title, a description and a "new"
 * badge. The badge and "more" icons depend on the record's audio or special flag. The banner
 * height comes from the screen width, which is measured once in the constructor.
 */
package com.obtetro.coloringbynumber.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.ThemeBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.RequestFactory;

public class AdapterDiscover extends BaseQuickAdapter<ThemeBean, BaseViewHolder> {

    public int imageWidth;

    public AdapterDiscover(@Nullable List<ThemeBean> data) {
        super(R.layout.item_discover_theme, data);
        int screenW = AppUtils.getScreenWidth(AppUtils.getApplication());
        int padding = AppUtils.dpToPx(AppUtils.getApplication(), 12);
        // Screen width minus 12dp padding on each side. For example, a 1080px screen at density 3
        // gives 1080 - 36*2 = 1008.
        imageWidth = screenW - padding * 2;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, ThemeBean item) {
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.iv_img).getLayoutParams();
        // Only the height is set, at an aspect of 3.3 to 1. With a width of 1008, the height is
        // 1008/3.3 = 305.45, truncated to 305.
        layoutParams.height = (int)(imageWidth/3.3f);
        helper
                .setText(R.id.upgrade_title_tv, item.name)
                .setText(R.id.tv_des, item.description);
        GlideApp.with(mContext).load(RequestFactory.buildRequest(item.cover)).into(((ImageView) helper.getView(R.id.iv_img)));
        helper.setGone(R.id.iv_new, item.isNew);
        // The audio flag is checked first, so a record that is both audio and special gets the
        // audio icons.
        if (item.isAudio) {
            helper.setImageResource(R.id.iv_more, R.drawable.sound_icon_more)
                    .setImageResource(R.id.iv_special, R.drawable.sound_special)
                    .setGone(R.id.iv_special, true);
        } else if (item.isSpecial) {
            helper.setImageResource(R.id.iv_more, R.drawable.icon_more_gold)
                    .setImageResource(R.id.iv_special, R.drawable.icon_excellent)
                    .setGone(R.id.iv_special, true);
        } else {
            helper.setImageResource(R.id.iv_more, R.drawable.icon_more)
                    .setGone(R.id.iv_special, false);
        }
    }
}
