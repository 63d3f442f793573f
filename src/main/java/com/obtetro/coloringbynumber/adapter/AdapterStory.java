/*
 * Binds a mixed list of story and theme entries to views, choosing one of nine row layouts by item
 * type and filling each row in convert. Header, link, tab and update rows are set directly.
 * Picture rows size their frame from itemWidth, then go through bindSaleStatus, which stacks the
 * lock, free, share, new, progress and finished marks and loads the picture; the text variants
 * also call bindVoiceButtons. Clicks are only registered through addOnClickListener, so whoever
 * listens on the adapter handles them.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.RequestFactory;

import z3.SaleType;

public class AdapterStory extends BaseMultiItemQuickAdapter<ThemeMultipleItem, BaseViewHolder> {


    /**
     * Pixel width of one picture cell, computed once in the constructor and used as the base for
     * every picture row's size in convert.
     */
    public int itemWidth;


    public AdapterStory(@Nullable List<ThemeMultipleItem> data) {
        super(data);
        // Screen width less two 11dp side paddings and a 12dp gap, shared across the span count
        // with integer division; at 1080px wide and density 3 that is 1080 - 66 - 36 = 978px
        // before dividing.
        itemWidth = (AppUtils.getScreenWidth(AppUtils.getApplication())
                - 2 * AppUtils.dpToPx(AppUtils.getApplication(), 11)
                - AppUtils.dpToPx(AppUtils.getApplication(), 12)) / DimensionConstants.SPAN_COUNT;

        // Each item type maps to a layout here, and convert switches on the same numbers, so a new
        // type needs both an entry here and a case there; types 8 and 9 share one layout and
        // differ only in how convert sizes the image.
        addItemType(1, R.layout.story_content_header);
        addItemType(2, R.layout.item_theme_link);
        addItemType(3, R.layout.item_theme_free_or_share_tab);
        addItemType(4, R.layout.header_theme_update);
        addItemType(5, R.layout.item_theme_square);
        addItemType(6, R.layout.item_theme_square_with_text);
        addItemType(7, R.layout.item_theme_rect);
        addItemType(8, R.layout.item_theme_rect_with_text);
        addItemType(9, R.layout.item_theme_rect_with_text);
    }

    /**
     * Shows the two voice controls only when the item has audio; the second control stays a lock
     * icon with no border until getIsPainted() is 2, the value this adapter treats as a finished
     * picture, yet its click is still registered, so the listener must check the state itself. The
     * more button is wired in every case.
     */
    private void bindVoiceButtons(BaseViewHolder helper, ImgInfo imgInfo) {
        helper.addOnClickListener(R.id.iv_story_more);
        if (TextUtils.isEmpty(imgInfo.getAudios())) {
            helper.setVisible(R.id.voice1_border_iv, false);
            helper.setVisible(R.id.voice1_lottie, false);
            helper.setVisible(R.id.voice2_border_iv, false);
            helper.setVisible(R.id.voice2_lottie, false);
        } else {
            helper.setVisible(R.id.voice1_border_iv, true);
            helper.setVisible(R.id.voice1_lottie, true);
            helper.setVisible(R.id.voice2_border_iv, true);
            helper.setVisible(R.id.voice2_lottie, true);
            helper.addOnClickListener(R.id.voice1_lottie);
            helper.addOnClickListener(R.id.voice2_lottie);
            if (imgInfo.getIsPainted() != 2) {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_lock);
                helper.setVisible(R.id.voice2_border_iv, false);
            } else {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_play);
                helper.setVisible(R.id.voice2_border_iv, true);
            }
        }
    }

    /**
     * Steps run in a fixed order and later ones override earlier ones: sale marks first, then the
     * new badge, then paint state, then a saved local painting, and each of these may hide tv_free
     * and id_is_new again; isRect only picks the rectangular variant of the free and share icons.
     */
    private void bindSaleStatus(BaseViewHolder helper, ImgInfo imgInfo, boolean isRect) {
        if (imgInfo.getSaleType() == SaleType.SUBSCRIPTION) {
            // 订阅
            if (imgInfo.getIsSubscriptionUsed() != 1) {
                // The lock appears only for subscription items whose isSubscriptionUsed is not 1;
                // every other sale type has it removed below.
                helper.setGone(R.id.fl_lock, true);
            } else {
                helper.setGone(R.id.fl_lock, false);
            }
        } else {
            helper.setGone(R.id.fl_lock, false);
            // 非订阅
            if (AppPrefs.isSpecialUser(mContext)) {
                // 订阅用户
                helper.setGone(R.id.iv_icon, false)
                        .setGone(R.id.tv_free, false);
            } else {
                // 非订阅用户
                if (imgInfo.getSaleType() == SaleType.FREE) {
                    // 全部可免费使用
                    helper.setGone(R.id.iv_icon, false);
                    helper.setGone(R.id.tv_free, false);
                }
                if (imgInfo.getSaleType() == SaleType.LIMITED_FREE) {
                    // A limited-free item shows the free icon only while isSubscriptionUsed is 0;
                    // the free label is removed either way.
                    if (imgInfo.getIsSubscriptionUsed() == 0) {
                        // 未被使用
                        helper.setGone(R.id.iv_icon, true)
                                .setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_free_rect : R.drawable.icon_free);
                    } else {
                        // 已经被使用
                        helper.setGone(R.id.iv_icon, false);
                    }
                    helper.setGone(R.id.tv_free, false);
                }

                // Share items show the share icon until getIsShare() reports that the item was
                // shared.
                if (imgInfo.getSaleType() == SaleType.SHARE) {
                    // 分享
                    if (imgInfo.getIsShare()) {
                        // 已经分享过了
                        helper.setGone(R.id.iv_icon, false);
                    } else {
                        helper.setGone(R.id.iv_icon, true)
                                .setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_share_rect : R.drawable.icon_share_round);
                    }
                }
            }
        }

        // Unmarked items clear both marks whatever the branch above did, including for special
        // users.
        if (imgInfo.getSaleType() == SaleType.UNMARKED) {
            helper.setGone(R.id.iv_icon, false)
                    .setGone(R.id.tv_free, false);
        }

        // A new item shows the new badge and drops the free label, so the two never appear
        // together.
        if (imgInfo.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, true)
                    .setGone(R.id.tv_free, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }

        // A finished picture (2) shows the finish mark and hides progress, free and new; otherwise
        // any progress above 0 shows the progress view with that value and also hides free and
        // new.
        if (imgInfo.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false)
                    .setGone(R.id.tv_free, false)
                    .setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (imgInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true)
                        .setGone(R.id.tv_free, false)
                        .setGone(R.id.id_is_new, false);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv)).setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }

        // A saved painting is looked up as the files directory plus the display name plus "paint";
        // when it exists it takes priority over the remote images and its badges are dropped.
        String path = mContext.getFilesDir().getAbsolutePath();
        File file = new File(path + "/" + AppUtils.getImgDisplayName(imgInfo) + "paint");
        if (file.exists()) {
            helper.setGone(R.id.tv_free, false)
                    .setGone(R.id.id_is_new, false);
            loadLocalImage(imgInfo, file.getAbsolutePath(),
                    helper.getView(R.id.iv_theme_item_img),
                    helper.getView(R.id.place_holder_iv));
        } else {
            // Without a local file, a finished picture loads straight from its finish URL, while
            // an unpainted one wraps the thumbnail URL through RequestFactory.buildRequest.
            if (imgInfo.getIsPainted() == 2) {
                GlideApp.with(mContext)
                        .load(imgInfo.getFinishPicUrl())
                        .into(helper.<ImageView>getView(R.id.iv_theme_item_img));
            } else {
                // 未涂色
                GlideApp.with(mContext)
                        .load(RequestFactory.buildRequest(imgInfo.getThumbnailUrl()))
                        .into(helper.<ImageView>getView(R.id.iv_theme_item_img));
            }
        }
    }

    /**
     * Shows the placeholder, then loads the file with the item signature as part of the cache key,
     * so a repainted file under the same path is reloaded once the signature changes. Both
     * listener callbacks return false, letting Glide set the drawable or error itself; only a
     * successful load hides the placeholder, so it stays visible after a failure.
     */
    private void loadLocalImage(ImgInfo imgInfo, String absolutePath, ImageView imageView, ImageView placeHolder) {
        placeHolder.setVisibility(View.VISIBLE);
        GlideApp.with(mContext)
                .load(absolutePath)
                .signature(new ObjectKey(imgInfo.getSignature()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        placeHolder.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Dispatches on the holder's view type, which matches the numbers registered in the
     * constructor; an unknown type binds nothing. BaseViewHolder setters return the holder, which
     * is why calls are chained.
     */
    @Override
    public void convert(@NotNull BaseViewHolder helper, ThemeMultipleItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_header, item.header.title)
                        .setText(R.id.tv_author, item.header.author)
                        .setText(com.bytedance.sdk.open.aweme.R.id.tv_content, item.header.detail);
                // setGone(false) removes the badge from layout, so a normal header collapses its
                // space, whereas setVisible would only make it invisible.
                if (item.header.isSpecialTheme) {
                    helper.setVisible(R.id.special_iv, true);
                } else {
                    helper.setGone(R.id.special_iv, false);
                }

                // The action button is shown and made clickable only when the item carries a
                // non-empty actionUrl.
                if (!TextUtils.isEmpty(item.actionUrl)) {
                    helper.setVisible(R.id.action_tv, true);
                    helper.addOnClickListener(R.id.action_tv);
                } else {
                    helper.setGone(R.id.action_tv, false);
                }

                break;
            case 2:
                GlideApp.with(mContext)
                        .load(RequestFactory.buildRequest(item.link.leftIcon))
                        .into(helper.<ImageView>getView(R.id.iv_link_img));
                helper.setText(R.id.tv_link_left, item.link.leftText)
                        .setText(R.id.tv_link_right, item.link.rightText)
                        .addOnClickListener(R.id.rl_link);
                break;
            case 3:
                // A hidden tab is removed and its row shrunk to 1px, and the return skips binding
                // the image, button and texts.
                if (item.hideTab) {
                    helper.setGone(R.id.fl_tab, false);
                    View view = helper.getView(R.id.fl_tab);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = 1;
                    return;
                }
                GlideApp.with(mContext)
                        .load(RequestFactory.buildRequest(item.imgInfo.getThumbnailUrl()))
                        .into(helper.<ImageView>getView(R.id.iv_theme_tab_img));
                helper.addOnClickListener(R.id.tv_theme_tab_btn);
                helper.setText(R.id.tv_theme_tab_btn, "开始涂色");
                {
                    TextView view = helper.getView(R.id.tv_theme_tab_2);
                    // An empty sub-title hides the second line; otherwise it is shown at 10sp in
                    // grey, while the title below is always set at 14sp.
                    if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setText(item.imgInfo.getSub_title());
                        view.setTextSize(10);
                        view.setTextColor(Color.parseColor("#737373"));
                    }
                }
                {
                    TextView view = helper.getView(R.id.tv_theme_tab_1);
                    view.setText(item.imgInfo.getTitle());
                    view.setTextSize(14);
                    view.setTextColor(Color.parseColor("#3a3a3a"));
                }
                break;
            case 4:
                // The update header shows view_hide and removes rl_update.
                helper.setGone(R.id.view_hide, true)
                        .setGone(R.id.rl_update, false);
                break;
            case 5:
                // Square cell: the card is itemWidth on both sides, e.g. 300 × 300 when itemWidth
                // is 300.
                helper.getView(R.id.cv_item).getLayoutParams().width = helper.getView(R.id.cv_item)
                        .getLayoutParams().height = itemWidth;

                bindSaleStatus(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 6:
                helper.getView(R.id.rl_img).getLayoutParams().width = helper.getView(R.id.rl_img)
                        .getLayoutParams().height = itemWidth;
                bindSaleStatus(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape A_1 drops the description line; any other shape shows the sub-title there,
                // even if it is empty.
                if ("A_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 7:
                // Rectangle cell: height is itemWidth / 0.75 truncated to int, so 300 becomes 400,
                // and the width is left to the layout.
                helper.getView(R.id.cv_item).getLayoutParams().height = (int) (itemWidth / 0.75f);
                bindSaleStatus(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 8:
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (itemWidth / 0.75f);
                bindSaleStatus(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape B_1 drops the description line, mirroring the A_1 rule for squares.
                if ("B_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 9:
                // Height follows the item's own aspect ratio, truncated to int: itemWidth 300 with
                // ratio 1.2 gives 360; here the description is hidden only when the sub-title is
                // empty.
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (itemWidth * item.aspectRatio);
                bindSaleStatus(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                helper.addOnClickListener(R.id.cv_item);
                break;
            default:
                break;
        }
    }
}
