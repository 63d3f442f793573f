/*
 * Renders a calendar list of CalendarItems in four view types: header, month section, day image
 * and footer, each wrapping an ImgInfo. Header and day cells are sized as fixed squares and show
 * the day of the month parsed from the active time. They pick a thumbnail source in order: a
 * painted file in app storage, then a completed-image URL if the image is finished, else the
 * thumbnail URL. loadThumbnail loads it with Glide and hides a placeholder once it succeeds.
 * Section rows show a localized month name.
 */
package com.obtetro.coloringbynumber.adapter;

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
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.calendar.CalendarItem;

import java.io.File;
import java.util.List;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.RequestFactory;

public class AdapterMultipleCalendar extends BaseMultiItemQuickAdapter<CalendarItem, BaseViewHolder> {

    public AdapterMultipleCalendar(List<CalendarItem> data) {
        super(data);
        // These type numbers must match the itemType values carried by CalendarItem. Type 4 has a
        // layout but no branch in convert, so it is inflated and left as laid out.
        addItemType(1, R.layout.item_calendar_header);
        addItemType(2, R.layout.item_calendar_section);
        addItemType(3, R.layout.item_calendar_img);
        addItemType(4, R.layout.item_calendar_footer);
    }

    @Override
    public void convert(BaseViewHolder helper, CalendarItem item) {
        // Only the section case checks item and imgInfo for null; the header and day cases
        // dereference imgInfo directly.
        int itemType = helper.getItemViewType();
        switch (itemType){
            case 1:
                bindHeaderItem(helper, item.imgInfo);
                break;
            case 2:
                if (item == null || item.imgInfo == null) {
                    return;
                }
                bindSectionItem(helper, item.imgInfo);
                break;
            case 3:
                bindImageItem(helper, item.imgInfo);
                break;
        }
    }

    private void bindSectionItem(BaseViewHolder helper, ImgInfo item) {
        if (item.getMonth() != null) {
            helper.setGone(R.id.calendar_section, true);
            // parseInt throws on non-numeric month text. A number outside 1 to 12 gets an empty
            // label from getMonthName.
            helper.setText(R.id.calendar_section, getMonthName(Integer.parseInt(item.getMonth())));
        }
    }

    private void bindImageItem(BaseViewHolder helper, ImgInfo item) {
        View relativeLayout = helper.getView(R.id.template_detail_rl);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = DimensionConstants.WIDTH;
        layoutParams.width = DimensionConstants.WIDTH;

        // The day is the third '-'-separated field of the text before the first space. The split
        // fails with an index error if there are fewer than three fields.
        String day = item.getActiveTime().split(" ")[0];
        String[] dayTime = day.split("-");
        String date = dayTime[2];
        // Strips one leading zero: "07" becomes "7", while "17" and "0" stay as they are.
        if (date.length() > 1 && date.startsWith("0")) {
            date = date.substring(1, 2);
        }
        TextView dateTv = (TextView)helper.getView(R.id.date_tv);
        dateTv.setText(date);
        if (item.getIsPainted() == 2) {
            // 已完成
            helper.setGone(R.id.thumbnail_finish_mark_iv, true);
            helper.setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            // The progress view is shown only for partly painted images; zero progress hides it.
            if (item.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true);
                ((ImgInfoProgressView)helper.getView(R.id.paint_progress_iv)).setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        helper.setGone(R.id.share_logo_iv, false);
        if (item.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }
        String path = mContext.getFilesDir().getAbsolutePath();
        // A painted copy is looked up as the display name plus "paint" in the app files directory.
        // When it exists, it is loaded by path with isLocal set, so it skips RequestFactory.
        File paintedImg = new File(path+"/"+ AppUtils.getImgDisplayName(item)+"paint");
        if (paintedImg.exists()) {
            loadThumbnail(item, paintedImg.getAbsolutePath(), (ImageView) helper.getView(R.id.item_thumbnail_iv), (ImageView) helper.getView(R.id.place_holder_iv), true);
        } else {
            if (item.getIsPainted() == 2) {
                // 本地没有图片但已完成，从网上加载
                loadThumbnail(item, item.getFinishPicUrl(), (ImageView) helper.getView(R.id.item_thumbnail_iv), (ImageView) helper.getView(R.id.place_holder_iv),false);
            } else {
                // 未完成的图片，加载缩略图
                if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                    loadThumbnail(item, item.getThumbnailUrl(), (ImageView) helper.getView(R.id.item_thumbnail_iv), (ImageView) helper.getView(R.id.place_holder_iv), false);
                }
            }
        }
    }

    private void bindHeaderItem(BaseViewHolder helper, ImgInfo imgInfo) {
        // Registering the container as a child click view sends header taps to the adapter's
        // item-child click listener.
        helper.addOnClickListener(R.id.template_header_detail_rl);

        View relativeLayout = helper.getView(R.id.template_header_detail_rl);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = DimensionConstants.WIDTH;
        layoutParams.width = DimensionConstants.WIDTH;

        // 日历时间
        String day = imgInfo.getActiveTime().split(" ")[0];
        String[] dayTime = day.split("-");
        String date = dayTime[2];
        if (date.length() > 1 && date.startsWith("0")) {
            date = date.substring(1, 2);
        }
        TextView dateTv = (TextView)helper.getView(R.id.today_date_tv);
        dateTv.setText(date);
        if (imgInfo.getIsPainted() == 2) {
            // 已完成
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            helper.setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (imgInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, false);
                ((ImgInfoProgressView)helper.getView(R.id.paint_progress_iv)).setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        helper.setGone(R.id.share_logo_iv, false);
        String path = mContext.getFilesDir().getAbsolutePath();
        File paintedImg = new File(path+"/"+ AppUtils.getImgDisplayName(imgInfo)+"paint");
        if (paintedImg.exists()) {
            loadThumbnail(imgInfo, paintedImg.getAbsolutePath(), (ImageView) helper.getView(R.id.item_thumbnail_iv), (ImageView) helper.getView(R.id.place_holder_iv), true);
        } else {
            if (imgInfo.getIsPainted() == 2) {
                // 本地没有图片但已完成，从网上加载
                String imgUrl = AppUtils.getCompleteImageUrl(imgInfo.getName());
                loadThumbnail(imgInfo, imgUrl, (ImageView) helper.getView(R.id.item_thumbnail_iv), (ImageView) helper.getView(R.id.place_holder_iv), false);
            } else {
                // The header loads the thumbnail URL without the empty check that day cells apply.
                loadThumbnail(imgInfo, imgInfo.getThumbnailUrl(), (ImageView) helper.getView(R.id.item_thumbnail_iv), (ImageView) helper.getView(R.id.place_holder_iv), false);
            }
        }
    }

    private void loadThumbnail(ImgInfo imgInfo, String imgUrl, ImageView ivThumbnail, ImageView placeholderIv, boolean isLocal) {
        // The placeholder is shown before every load and hidden only in onResourceReady, so it
        // stays visible when a load fails.
        placeholderIv.setVisibility(View.VISIBLE);
        // Remote URLs go through RequestFactory.buildRequest, and local paths are passed as plain
        // strings. The ObjectKey signature is part of Glide's cache key, so a changed signature
        // loads a fresh image instead of reusing the cached one.
        GlideApp.with(mContext).load(isLocal ? imgUrl : RequestFactory.buildRequest(imgUrl))
                .override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT)
                .signature(new ObjectKey(imgInfo.getSignature()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false in both callbacks leaves Glide's default handling in
                        // place, so it still sets the result or error on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        placeholderIv.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(ivThumbnail);
    }

    /**
     * Maps months 1 to 12 to string resources; any other value returns an empty string.
     */
    public String getMonthName(int month) {
        String monthString = "";
        switch (month) {
            case 1:
                monthString = mContext.getString(R.string.string_january);
                break;
            case 2:
                monthString = mContext.getString(R.string.string_february);
                break;
            case 3:
                monthString = mContext.getString(R.string.string_marcy);
                break;
            case 4:
                monthString = mContext.getString(R.string.string_april);
                break;
            case 5:
                monthString = mContext.getString(R.string.string_may);
                break;
            case 6:
                monthString = mContext.getString(R.string.string_june);
                break;
            case 7:
                monthString = mContext.getString(R.string.string_july);
                break;
            case 8:
                monthString = mContext.getString(R.string.string_august);
                break;
            case 9:
                monthString = mContext.getString(R.string.string_september);
                break;
            case 10:
                monthString = mContext.getString(R.string.string_october);
                break;
            case 11:
                monthString = mContext.getString(R.string.string_november);
                break;
            case 12:
                monthString = mContext.getString(R.string.string_december);
                break;
        }
        return monthString;
    }
}
