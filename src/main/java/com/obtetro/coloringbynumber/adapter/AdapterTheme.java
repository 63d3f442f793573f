/*
 * Binds a themed picture list to a multi-type RecyclerView, choosing one of nine layouts per item
 * type. Header, link, tab and update rows (types 1 to 4) are filled inline in convert, while
 * picture cells (types 5 to 9) are sized from the shared itemWidth, then passed to bindItemState
 * for badges, progress and thumbnail, and text cells also to bindVoiceButtons. Two flags shape the
 * badges: isIapTheme, read once from the first item's header, and chargeEnabled, set at
 * construction and changeable later through setChargeEnabled.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.obtetro.coloringbynumber.view.ThemeBgGradientView;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;

import com.bumptech.glide.signature.ObjectKey;

import com.obtetro.coloringbynumber.GlideApp;
import q3.DimensionConstants;

import app.util.AppUtils;
import app.util.RequestFactory;
import app.util.AppPrefs;

import z3.SaleType;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The cell width in px is the screen width minus two 24dp side margins and a 16dp gap, split over
 * DimensionConstants.SPAN_COUNT columns; at 1080 px wide and 3 px per dp that is 1080 - 144 - 48 =
 * 888 px before the split.
 */
public class AdapterTheme extends BaseMultiItemQuickAdapter<ThemeMultipleItem, BaseViewHolder> {
    //因此此处单位为px，所以此处控件自行设置的长宽 也要跟着转化为px

    public int itemWidth = (app.util.AppUtils.getScreenWidth(AppUtils.getApplication()) - AppUtils.dpToPx(AppUtils.getApplication(), 24.0F) * 2 - AppUtils.dpToPx(AppUtils.getApplication(), 16.0F)) / DimensionConstants.SPAN_COUNT;
    /**
     * True when the first item's header has android_iap == 1; it only decides whether FREE items
     * show the tv_free label.
     */
    public boolean isIapTheme;
    /**
     * When false, CHARGE items hide their icon; changing it only affects cells bound afterwards.
     */
    public boolean chargeEnabled;

    public AdapterTheme(@Nullable List<ThemeMultipleItem> data, boolean chargeEnabled) {
        super(data);
        // View types 1 to 9 are the values of getItemViewType that convert switches on; types 8
        // and 9 share one layout and differ only in how the image height is derived.
        addItemType(1, R.layout.header_theme_title);
        addItemType(2, R.layout.item_theme_link);
        addItemType(3, R.layout.item_theme_free_or_share_tab);
        addItemType(4, R.layout.header_theme_update);

        addItemType(5, R.layout.item_theme_square);
        addItemType(6, R.layout.item_theme_square_with_text);
        addItemType(7, R.layout.item_theme_rect);
        addItemType(8, R.layout.item_theme_rect_with_text);
        addItemType(9, R.layout.item_theme_rect_with_text);

        // The IAP flag comes from the first item alone, so that item must carry a non-null header;
        // with null or empty data it stays false.
        if(data != null && !data.isEmpty()) {
            this.isIapTheme = data.get(0).header.android_iap == 1;
        }
        this.chargeEnabled = chargeEnabled;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, ThemeMultipleItem item) {
        switch (holder.getItemViewType()) {
            case 1:
                // Theme header: title image, gradient background, texts, a special badge and a
                // price label.
                Glide.with(mContext).load(RequestFactory.buildRequest(item.header.thumbnail)).into((ImageView) holder.getView(R.id.theme_header_img_title));

                ((ThemeBgGradientView) holder.getView(R.id.theme_bg_gradient)).setColors(
                        Color.parseColor("#" + item.header.bgStart),
                        Color.parseColor("#" + item.header.bgEnd));
                holder.setText(R.id.theme_header_text_title, item.header.title)
                        .setText(R.id.theme_header_text_author, "")
                        .setText(R.id.theme_header_text_two, item.header.detail)
                        .setText(R.id.theme_header_text_type, item.header.type_2);
                // A finished theme shows only its info text; otherwise pic_info is appended after
                // a space, e.g. info "12" and pic_info "more" give "12 more".
                if (item.header.isEnd) {
                    String str_compeleted = item.header.info;
                    holder.setText(R.id.theme_header_text_three, str_compeleted);
                } else {
                    String str_more = item.header.info + " " + item.pic_info;
                    holder.setText(R.id.theme_header_text_three, str_more);
                }
                // The audio badge takes precedence over the excellent badge; with neither, the
                // badge view is removed from layout.
                if (item.header.isAudio) {
                    holder.setImageResource(R.id.special_iv, R.drawable.sound_special)
                            .setVisible(R.id.special_iv, true);
                } else if (item.header.isSpecialTheme) {
                    holder.setImageResource(R.id.special_iv, R.drawable.icon_excellent)
                            .setVisible(R.id.special_iv, true);
                } else {
                    holder.setGone(R.id.special_iv, false);
                }

                // These overwrite the type_2 text set above: 0 shows a fixed free label, 1 shows
                // "¥" plus amount, and any other value keeps type_2.
                if (item.header.android_iap == 0)
                    holder.setText(R.id.theme_header_text_type, "免费");
                if (item.header.android_iap == 1)
                    holder.setText(R.id.theme_header_text_type, "¥" + item.header.amount);

                holder.addOnClickListener(R.id.theme_header_img_title);
                break;
            case 2:
                GlideApp.with(mContext).load(RequestFactory.buildRequest(item.link.leftIcon)).into((ImageView) holder.getView(R.id.iv_link_img));
                holder.setText(R.id.tv_link_left, item.link.leftText)
                        .setText(R.id.tv_link_right, item.link.rightText)
                        .addOnClickListener(R.id.rl_link);
                break;
            case 3:
                if (item.hideTab) {
                    // A hidden tab is also shrunk to a height of 1 px instead of keeping its
                    // laid-out size.
                    holder.setGone(R.id.fl_tab, false);
                    ViewGroup.LayoutParams tabLayoutParams = holder.getView(R.id.fl_tab).getLayoutParams();
                    tabLayoutParams.height = 1;
                } else {
                    GlideApp.with(mContext).load(RequestFactory.buildRequest(item.imgInfo.getThumbnailUrl())).into((ImageView) holder.getView(R.id.iv_theme_tab_img));
                    holder.addOnClickListener(R.id.tv_theme_tab_btn);
                    holder.setText(R.id.tv_theme_tab_btn, "开始涂色");
                    TextView tv2 = holder.getView(R.id.tv_theme_tab_2);
                    // An empty subtitle hides the second line; otherwise it is styled at 10sp grey
                    // under a 14sp dark title.
                    if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                        tv2.setVisibility(View.GONE);
                    } else {
                        tv2.setText(item.imgInfo.getSub_title());
                        tv2.setTextSize(10);
                        tv2.setTextColor(Color.parseColor("#737373"));
                    }

                    TextView tv1 = holder.getView(R.id.tv_theme_tab_1);
                    tv1.setText(item.imgInfo.getTitle());
                    tv1.setTextSize(14);
                    tv1.setTextColor(Color.parseColor("#3a3a3a"));
                }
                break;
            case 4:
                // Shows view_hide and removes rl_update from layout.
                holder.setGone(R.id.view_hide, true)
                        .setGone(R.id.rl_update, false);
                break;
            case 5:
                ViewGroup.LayoutParams layoutParams1 = holder.getView(R.id.cv_item).getLayoutParams();
                // Square cell: width and height both equal itemWidth.
                layoutParams1.height = layoutParams1.width = itemWidth;
                bindItemState(holder, item.imgInfo, false);
                holder.addOnClickListener(R.id.cv_item);
                break;
            case 6:
                ViewGroup.LayoutParams layoutParams2 = holder.getView(R.id.rl_img).getLayoutParams();
                layoutParams2.height = layoutParams2.width = itemWidth;
                bindItemState(holder, item.imgInfo, true);
                holder.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape "A_1" (compared ignoring case) drops the description line; any other shape
                // shows the subtitle.
                if ("A_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    holder.setGone(R.id.tv_theme_des, false);
                } else {
                    holder.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(holder, item.imgInfo);
                holder.addOnClickListener(R.id.cv_item);
                break;
            case 7:
                ViewGroup.LayoutParams layoutParams3 = holder.getView(R.id.cv_item).getLayoutParams();
                // Portrait 3:4 cell: dividing by 0.75 makes the height a third taller, e.g. 444 px
                // wide gives 592 px high.
                layoutParams3.height = (int) (itemWidth / 0.75F);
                bindItemState(holder, item.imgInfo, false);
                holder.addOnClickListener(R.id.cv_item);
                break;
            case 8:
                ViewGroup.LayoutParams layoutParams4 = holder.getView(R.id.rl_img).getLayoutParams();
                layoutParams4.height = (int) (itemWidth / 0.75F);
                bindItemState(holder, item.imgInfo, true);
                holder.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Same rule as the square text cell but keyed on shape "B_1".
                if ("B_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    holder.setGone(R.id.tv_theme_des, false);
                } else {
                    holder.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(holder, item.imgInfo);
                holder.addOnClickListener(R.id.cv_item);
                break;
            case 9:
                ViewGroup.LayoutParams layoutParams5 = holder.getView(R.id.rl_img).getLayoutParams();
                // Height follows the item's own ratio, e.g. itemWidth 444 and aspectRatio 1.5 give
                // 666 px, truncated to int.
                layoutParams5.height = (int) (itemWidth * item.aspectRatio);
                bindItemState(holder, item.imgInfo, true);
                holder.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Here the description hides on an empty subtitle rather than on a shape code.
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    holder.setGone(R.id.tv_theme_des, false);
                } else {
                    holder.setGone(R.id.tv_theme_des, true).setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(holder, item.imgInfo);
                holder.addOnClickListener(R.id.cv_item);
                holder.addOnClickListener(R.id.cv_item);
                break;
        }
    }

    /**
     * Configures two audio buttons: the first shows whenever audio1 is set, the second shows
     * locked or playable depending on whether the picture is finished.
     */
    private void bindVoiceButtons(BaseViewHolder holder, ImgInfo info) {
        // The story button is collapsed to zero width and zero right margin; the cast assumes its
        // parent is a RelativeLayout and would throw ClassCastException otherwise.
        ViewGroup.LayoutParams params = holder.getView(R.id.iv_story_more).getLayoutParams();
        if (params != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.width = 0;
            layoutParams.rightMargin = 0;
        }
        String first = info.getAudio1();
        String second = info.getAudio2();
        // Without a first clip its border is made invisible but keeps its space, while the
        // animation view is removed from layout.
        if (TextUtils.isEmpty(first)) {
            holder.setVisible(R.id.voice1_border_iv, false)
                    .setGone(R.id.voice1_lottie, false);
        } else {
            holder.setVisible(R.id.voice1_border_iv, true).setGone(R.id.voice1_lottie, true).addOnClickListener(R.id.voice1_lottie);
        }
        // Unlike the first button, the second animation view is only made invisible, so it keeps
        // its space.
        if (TextUtils.isEmpty(second)) {
            holder.setVisible(R.id.voice2_border_iv, false)
                    .setVisible(R.id.voice2_lottie, false);
        } else {
            // isPainted == 2 marks a finished picture; until then the second clip shows a lock
            // icon without a border.
            if (info.getIsPainted() != 2) {
                holder.setImageResource(R.id.voice2_lottie, R.drawable.voice_lock)
                        .setVisible(R.id.voice2_border_iv, false);
            } else {
                holder.setImageResource(R.id.voice2_lottie, R.drawable.voice_play)
                        .setVisible(R.id.voice2_border_iv, true);
            }
            holder.setVisible(R.id.voice2_lottie, true).addOnClickListener(R.id.voice2_lottie);
        }
    }

    /**
     * Sets badges, progress and thumbnail for one picture cell; rect picks the rectangular icon
     * variants. Later steps override earlier ones, so a new, in-progress or finished state hides
     * the free label whatever the sale type decided.
     */
    private void bindItemState(BaseViewHolder holder, ImgInfo info, boolean rect) {
        // The lock overlay is always hidden here.
        holder.setGone(R.id.fl_lock, false);
        // A special user sees no sale icon or free label for FREE, SUBSCRIPTION or SHARE items,
        // but the CHARGE step below still runs for them.
        if(AppPrefs.isSpecialUser(mContext)) {
            holder.setGone(R.id.iv_icon, false)
                    .setGone(R.id.tv_free, false);
        } else {
            if (info.getSaleType() == SaleType.FREE) {
                holder.setGone(R.id.iv_icon, false);
                if (isIapTheme) {
                    holder.setGone(R.id.tv_free, true);
                } else {
                    holder.setGone(R.id.tv_free, false);
                }
            }
            if (info.getSaleType() == SaleType.SUBSCRIPTION) {
                // A non-zero isSubscriptionUsed means the free subscription use is spent, so the
                // icon is hidden.
                if (info.getIsSubscriptionUsed() != 0) {
                    // 已经使用
                    holder.setGone(R.id.iv_icon, false);
                } else {
                    holder.setGone(R.id.iv_icon, true)
                            .setImageResource(R.id.iv_icon, rect ? R.drawable.icon_free_rect : R.drawable.icon_free);
                }
                holder.setGone(R.id.tv_free, false);
            }
            if (info.getSaleType() == SaleType.SHARE) {
                // Once shared, the share icon is removed.
                if (info.getIsShare()) {
                    holder.setGone(R.id.iv_icon, false);
                } else {
                    holder.setGone(R.id.iv_icon, true)
                            .setImageResource(R.id.iv_icon, rect ? R.drawable.icon_share_rect : R.drawable.icon_share_round);
                }
            }
        }
        // Runs after the special-user branch, so chargeEnabled alone decides whether a CHARGE icon
        // shows.
        if (info.getSaleType() == SaleType.CHARGE) {
            holder.setGone(R.id.iv_icon, !chargeEnabled)
                    .setGone(R.id.tv_free, false)
                    .setImageResource(R.id.iv_icon, rect ? R.drawable.icon_charge_rect : R.drawable.icon_charge_round);
        }
        if (info.getIsNew() == 1) {
            holder.setGone(R.id.id_is_new, true).setGone(R.id.tv_free, false);
        } else {
            holder.setGone(R.id.id_is_new, false);
        }
        // A finished picture shows only its finish mark; the progress ring, free label and new
        // badge are all removed.
        if (info.getIsPainted() == 2) {
            holder.setGone(R.id.thumbnail_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false)
                    .setGone(R.id.tv_free, false)
                    .setGone(R.id.id_is_new, false);
        } else {
            holder.setGone(R.id.thumbnail_finish_mark_iv, false);
            // Any progress above zero shows the ring with that value and hides the free label and
            // new badge; zero hides the ring.
            if (info.getPaintProgress() > 0) {
                holder.setGone(R.id.paint_progress_iv, true)
                        .setGone(R.id.tv_free, false)
                        .setGone(R.id.id_is_new, false);
                ((ImgInfoProgressView) holder.getView(R.id.paint_progress_iv)).setPaintProgress(info.getPaintProgress());
            } else {
                holder.setGone(R.id.paint_progress_iv, false);
            }
        }

        //缩略图加载顺序 原图 -> paint -> 网略缩略图
        if (info.getIsPainted() == 2) {
            GlideApp.with(mContext).load(AppUtils.getCompleteImageUrl(info.getName())).into((ImageView) holder.getView(R.id.iv_theme_item_img));
            return;
        }
        String pathName = mContext.getFilesDir().getAbsolutePath();
        // A local file named by the display name plus "paint" in the app's files directory means
        // painting has started; it is shown instead of the network thumbnail.
        File originalFile = new File(pathName + "/" + AppUtils.getImgDisplayName(info) + "paint");
        if (originalFile.exists()) {
            holder.setGone(R.id.tv_free, false)
                    .setGone(R.id.id_is_new, false);
            loadImageWithPlaceholder(info, originalFile.getAbsolutePath(), holder.getView(R.id.iv_theme_item_img), holder.getView(R.id.place_holder_iv));
        } else {
            GlideApp.with(mContext).load(RequestFactory.buildRequest(info.getThumbnailUrl())).into((ImageView) holder.getView(R.id.iv_theme_item_img));
        }
    }

    /**
     * Loads a local path, despite the parameter name, with a signature key and a placeholder that
     * stays visible until the image arrives.
     */
    private void loadImageWithPlaceholder(ImgInfo info, String thumbnailUrl, ImageView imageView, final ImageView placeholderView) {
        // The placeholder is shown before each load and hidden only in onResourceReady. If the load never
        // succeeds, it stays visible.
        placeholderView.setVisibility(View.VISIBLE);
        GlideApp.with(mContext)
                .load(thumbnailUrl)
                .signature(new ObjectKey(info.getSignature()))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves Glide to handle the failure as usual; the
                        // placeholder stays up.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        placeholderView.setVisibility(View.GONE);
                        // Returning false still lets Glide set the drawable on imageView.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Rows already on screen keep their old CHARGE icon state until they are bound again.
     */
    public void setChargeEnabled(boolean chargeEnabled) {
        this.chargeEnabled = chargeEnabled;
    }
}
