/*
 * Binds story cover cards: each row gets a cover image, a strip of role icons from LlRoleItems and
 * a finished mark read from AppPrefs by story id.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.view.LlRoleItems;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.AppPrefs;

public class AdapterStoryCover extends BaseQuickAdapter<StoryCover.StoryBean, BaseViewHolder> {

    /**
     * These sizes are pixel values computed once per adapter from the application's screen and
     * density, then passed to LlRoleItems on every bind.
     */
    public int roleItemSize = AppUtils.dpToPx(AppUtils.getApplication(), 44f);
    // 封面图宽度
    public int coverWidth = AppUtils.getScreenWidth(AppUtils.getApplication()) - AppUtils.dpToPx(AppUtils.getApplication(), 12f) * 2;
    // 两个图标之间的间距
    public int roleItemGap = AppUtils.dpToPx(AppUtils.getApplication(), 6f);
    // 到屏幕之间的margin
    public int roleItemMargin = AppUtils.dpToPx(AppUtils.getApplication(), 7f);

    public AdapterStoryCover() {
        super(R.layout.adapter_story_dicover, null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, StoryCover.StoryBean item) {
        // Card height is the cover width divided by 1.95; at 1080px wide and density 3, (1080 -
        // 72) / 1.95 truncates to 516.
        helper.getView(R.id.item_rl).getLayoutParams().height = (int) (coverWidth / 1.95f);

        GlideApp.with(mContext)
                .load(item.getCover())
                .override(Integer.MIN_VALUE)
                .into((ImageView) helper.getView(R.id.iv_story_cover));
        ((LlRoleItems) helper.getView(R.id.ll_role_items))
                .loadItems(item.getRoleItems(), roleItemSize, roleItemGap, roleItemMargin);

        if (AppPrefs.isModuleFinished(item.getId())) {
            helper.setVisible(R.id.iv_story_pic_finish, true);
        } else {
            helper.setVisible(R.id.iv_story_pic_finish, false);
        }
    }
}
