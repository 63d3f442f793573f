/*
 * Binds image records to square grid cells of a RecyclerView, showing the badges and paint
 * progress for each and loading the matching picture with Glide. convert first sets the cell size,
 * then the sale badge, then the finish, progress and new markers, and then picks one image source.
 * A finished item loads its completed image, an item with a locally saved paint file loads that
 * file, and any other item loads its server thumbnail. The local and server cases go through
 * loadThumbnail, which shows a placeholder until Glide delivers the image.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.RequestFactory;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import z3.SaleType;

public class AdapterTemplateDetail extends BaseMultiItemQuickAdapter<ImgInfo, BaseViewHolder> {

    /**
     * Read once in the constructor, so a later change of paid status does not affect the local
     * file path until a new adapter is built.
     */
    public boolean  isPaid;
    public boolean  isPreview;
    /**
     * Caches only a true result of the special-user check; a false result is re-read from prefs on
     * every bind.
     */
    public boolean  specialUserChecked;

    /**
     * Only view type 9 is registered, mapped to the item_img layout.
     */
    public AdapterTemplateDetail(ArrayList<ImgInfo> data, boolean isPreview) {
        super(data);
        this.isPreview = isPreview;
        addItemType(9, R.layout.item_img);
        isPaid = AppUtils.isPaidUser();
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final ImgInfo item) {
        if (item == null) {
            return;
        }

        // The chained assignment gives width and height the same value, making each cell a square
        // of DimensionConstants.WIDTH.
        helper.getView(R.id.template_detail_rl)
                .getLayoutParams().height = helper.getView(R.id.template_detail_rl)
                .getLayoutParams().width = DimensionConstants.WIDTH;



        // In preview mode or for a special user, both badges are hidden. Otherwise a used
        // subscription takes precedence over sale type, and only the free or limited-free case
        // shows the free icon.
        if(!(isPreview || isSpecialUser())){
            if (item.getIsSubscriptionUsed() == 1) {
                helper.setGone(R.id.share_logo_iv, false)
                        .setGone(R.id.id_is_free, false);

            } else if(item.getSaleType() == SaleType.FREE || item.getSaleType() == SaleType.LIMITED_FREE){
                helper.setGone(R.id.share_logo_iv, false)
                        .setGone(R.id.id_is_free, true)
                        .setImageResource(R.id.id_is_free ,R.drawable.icon_free);
            } else if (item.getSaleType() == SaleType.NO_BADGE) {
                helper.setGone(R.id.share_logo_iv, false);
                helper.setGone(R.id.id_is_free, false);
            } else {
                helper.setGone(R.id.share_logo_iv, false)
                        .setGone(R.id.id_is_free, false);
            }
        } else {
            helper.setGone(R.id.share_logo_iv, false)
                    .setGone(R.id.id_is_free, false);
        }

        // A painted value of 2 shows only the finish mark. Otherwise progress above zero shows the
        // progress view, and only an item with zero progress and isNew of 1 shows the new badge.
        if (item.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false)
                    .setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (item.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true);
                helper.setGone(R.id.id_is_new, false);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv)).setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
                if (item.getIsNew() == 1) {
                    helper.setGone(R.id.id_is_new, true);
                } else {
                    helper.setGone(R.id.id_is_new, false);
                }
            }
        }

        if (item.getIsPainted() == 2) {
            // 已完成
            if(!TextUtils.isEmpty(item.getOkUrl())){
                // The thumbnail URL is requested alongside as a low-resolution preview until the
                // full completed image arrives.
                GlideApp.with(mContext)
                        .load(item.getOkUrl())
                        .thumbnail(GlideApp.with(mContext).load(item.getThumbnailUrl()))
                        .into(helper.<ImageView>getView(R.id.item_thumbnail_iv));
            }else{
                GlideApp.with(mContext)
                        .load(AppUtils.getCompleteImageUrl(item.getName()))
                        .thumbnail(GlideApp.with(mContext).load(item.getThumbnailUrl()))
                        .into(helper.<ImageView>getView(R.id.item_thumbnail_iv));
            }
            // Returning here skips the local file and server thumbnail paths, and it also leaves
            // the placeholder view untouched.
            return;
        }

        // The path is the app files directory plus "/", the name or id chosen by pickIdOrName
        // using isPaid, plus "paint". For example, a result of "42" gives ".../files/42paint".
        File f = new File(mContext.getFilesDir().getAbsolutePath() + "/" + AppUtils.pickIdOrName(isPaid, item.getName(), item.getId()) + "paint");
        if (f.exists()) {
            // 有了自己生成的缩略图
            loadThumbnail(item, f.getAbsolutePath(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv), true);
            return;
        }
        // 用服务器的缩略图
        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            loadThumbnail(item, item.getThumbnailUrl(), helper.getView(R.id.item_thumbnail_iv), helper.getView(R.id.place_holder_iv),false);
        }
    }

    /**
     * Once this returns true it keeps returning true without reading prefs again.
     */
    private boolean isSpecialUser() {
        if(specialUserChecked){
            return true;
        }
        specialUserChecked = AppPrefs.isSpecialUser(mContext);
        return specialUserChecked;
    }

    /**
     * isPainted selects the source form: true loads a local file path directly, and false wraps
     * the URL through RequestFactory.buildRequest.
     */
    private void loadThumbnail(ImgInfo info, String thumbnailUrl, ImageView imageView, ImageView placeHolder, final boolean isPainted) {

        // The placeholder is shown before each load and hidden only on success, so after a failure
        // it stays visible over the image view.
        placeHolder.setVisibility(View.VISIBLE);

        if (isPainted) {

            GlideApp.with(mContext)
                    .load(thumbnailUrl)
                    .signature(new ObjectKey(info.getSignature()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            placeHolder.setVisibility(View.GONE);
                            // Returning false lets Glide go on to set the drawable on the target.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The exception can be null, so a fixed text is logged and tracked in
                            // its place.
                            AppLog.logMessage("CJY==", e == null ? "null" : e.getMessage());
                            EventUtils.trackEvent(mContext, "network_failed", "resource", "thumbnail", "reason", e == null ? "unknown" : e.getMessage());
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            // Server thumbnails use the same cache signature as local files.
            GlideApp.with(mContext)
                    .load(RequestFactory.buildRequest(thumbnailUrl))
                    .signature(new ObjectKey(info.getSignature()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            placeHolder.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // As in the local branch, a failure is logged and reported as a
                            // network_failed thumbnail event, and returning false leaves Glide's
                            // own error handling in place.
                            AppLog.logMessage("CJY==", e == null ? "null" : e.getMessage());
                            EventUtils.trackEvent(mContext, "network_failed", "resource", "thumbnail", "reason", e == null ? "unknown" : e.getMessage());
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }
}
