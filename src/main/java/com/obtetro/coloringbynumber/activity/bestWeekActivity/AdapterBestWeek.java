/*
 * Binds the "best of the week" list, which has four row types: 0 header, 1 champion, 2 normal
 * entry and 3 footer. Each type has its own layout. The header and footer images and the header
 * animation URL are read from AppPrefs once, when the adapter is built. setShowLike switches the
 * normal rows between a like-count view, with medals for ranks 2 and 3, and a vote button. The new
 * state shows only when rows are bound again.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.view.GradientTextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppPrefs;

public class AdapterBestWeek extends BaseMultiItemQuickAdapter<BestWeekMultipleItem, BaseViewHolder> {

  public boolean showLike;
  public String headerImageUrl;
  public String bottomPicUrl;
  public String lottieUrl;

  public AdapterBestWeek(@Nullable List<BestWeekMultipleItem> data) {
    super(data);
    // The type numbers must match the value each BestWeekMultipleItem reports as its item type, or
    // a row gets the wrong layout.
    addItemType(0, R.layout.item_best_week_header);
    addItemType(1, R.layout.item_best_week_champion);
    addItemType(2, R.layout.item_best_week_normal);
    addItemType(3, R.layout.item_best_week_foot);
    headerImageUrl = AppPrefs.getBestWeekBgTopPic();
    bottomPicUrl = AppPrefs.getBestWeekBgBottomPic();
    lottieUrl = AppPrefs.getBestWeekBgTopLottie();
  }

  @Override
  public void convert(@NotNull BaseViewHolder holder, BestWeekMultipleItem item) {
    switch (holder.getItemViewType()) {
      case 0:
        // The listener waits until the header image is ready, so the header view has a real height
        // to copy into the animation's height. A repeat count of -1 loops the animation forever.
        // Returning false from both callbacks lets Glide still set the drawable or the error on
        // the ImageView.
        GlideApp.with(mContext).load(headerImageUrl).placeholder(R.drawable.bg_best_week_top).addListener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
          }

          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            LottieAnimationView lottie = holder.getView(R.id.best_header_lottie);
            ViewGroup.LayoutParams layoutParams = lottie.getLayoutParams();
            layoutParams.height = holder.getView(R.id.best_header).getHeight();
            lottie.setAnimationFromUrl(lottieUrl);
            lottie.setRepeatCount(-1);
            lottie.playAnimation();
            return false;
          }
        }).into((ImageView) holder.getView(R.id.best_header));
        holder.setText(R.id.tv_join_num, String.valueOf(item.userNum));
        break;
      case 1:
        holder.setText(R.id.tv_like_count, String.valueOf(item.likeNum));
        break;
      case 2:
        if (showLike) {
          // setGone(id, true) makes a view visible and false makes it gone. Because holders are
          // recycled, every branch sets each of these views explicitly. Otherwise state from an
          // earlier row would stay. For example, a row at rank 2 shows the second-place medal and
          // the gradient with its three colours. A row at rank 5 then hides the medal but keeps
          // its space, since setVisible uses INVISIBLE, and removes the gradient.
          holder.setGone(R.id.tv_like_count, true).setGone(R.id.lottie_like, true).setGone(R.id.iv_best_week_vote, false);
          holder.setText(R.id.tv_like_count, String.valueOf(item.likeNum));
          if (item.rank == 2) {
            holder.setVisible(R.id.iv_medal, true);
            holder.setImageResource(R.id.iv_medal, R.drawable.icon_second_medal);
            holder.setGone(R.id.gradient_bg, true);
            GradientTextView textView = holder.getView(R.id.gradient_bg);
            textView.setGradientColors(Color.parseColor("#FFE8E8E8"), Color.parseColor("#FFB0B0B0"), Color.parseColor("#FFDEDEDE"));
          } else if (item.rank == 3) {
            holder.setVisible(R.id.iv_medal, true);
            holder.setImageResource(R.id.iv_medal, R.drawable.icon_third_medal);
            holder.setGone(R.id.gradient_bg, true);
            GradientTextView textView = holder.getView(R.id.gradient_bg);
            textView.setGradientColors(Color.parseColor("#FFFFC48B"), Color.parseColor("#FFD86027"), Color.parseColor("#FFFFAC4F"));
          } else {
            holder.setVisible(R.id.iv_medal, false);
            holder.setGone(R.id.gradient_bg, false);
          }
        } else {
          holder.setGone(R.id.iv_best_week_vote, true).setGone(R.id.tv_like_count, false)
              .setGone(R.id.lottie_like, false).setGone(R.id.iv_medal, false).setGone(R.id.gradient_bg, false);
        }
        break;
      case 3:
        GlideApp.with(mContext).load(bottomPicUrl).into((ImageView) holder.getView(R.id.best_week_bottom_pic));
        break;
    }
    // Clicks on vote, picture and like are reported only for items that carry an imgInfo.
    if (item.imgInfo != null) {
      holder.addOnClickListener(R.id.iv_best_week_vote).addOnClickListener(R.id.iv_pic).addOnClickListener(R.id.lottie_like);
    }
    if (mContext != null) {
      // This runs for every row type, so any row whose item has a coverUrl loads it into its
      // iv_pic view.
      if (item.coverUrl != null) {
        GlideApp.with(mContext).load(item.coverUrl).into((ImageView) holder.getView(R.id.iv_pic));
      }
    }
  }

  /**
   * Only changes the flag that convert reads. Rows already on screen keep their old look until
   * they are bound again.
   */
  public void setShowLike(boolean show) {
    showLike = show;
  }
}
