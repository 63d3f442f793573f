/*
 * Binds each saved UserWork to a square grid cell, showing either a finish mark or a progress
 * view, then loading a preview image through Glide. Finished works load their finished picture,
 * with the thumbnail URL as a low-resolution placeholder. Unfinished works load a locally saved
 * paint file when one exists, else the thumbnail URL. Every load is keyed by the work's signature,
 * so a changed signature makes Glide fetch again instead of reusing its cache. Recycled cells have
 * their pending Glide request cleared.
 */
package com.obtetro.coloringbynumber.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;

public class AdapterUserWork extends BaseQuickAdapter<UserWork, BaseViewHolder> {

    /**
     * Read once, when the adapter is built, and passed to AppUtils.pickIdOrName to form the base
     * of the local paint file name. A later change to the paid state has no effect unless this
     * field is reassigned.
     */
    public boolean isOfflineMode = AppUtils.isPaidUser();

    public AdapterUserWork(ArrayList<UserWork> data) {
        super(R.layout.adapter_user_work, data);
    }

    @Override
    public void convert(@NotNull final BaseViewHolder helper, UserWork item) {
        if (item == null)
            return;
        // Forces a square cell: width and height both become WIDTH.
        helper.getView(R.id.user_work_ll).getLayoutParams().width = helper.getView(R.id.user_work_ll).getLayoutParams().height = DimensionConstants.WIDTH;
        // Only the value 1 counts as finished; any other value takes the unfinished path.
        if (item.getIsFinished() == 1) {
            helper
                    .setVisible(R.id.uw_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false);
        } else {
            helper.setGone(R.id.uw_finish_mark_iv, false);
            // A progress of zero or less hides the progress view, so a work that was never painted
            // shows no progress.
            if (item.getPaintProgress() > 0) {
                helper.setVisible(R.id.paint_progress_iv, true);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv)).setPaintProgress(item.getPaintProgress());
            } else
                helper.setGone(R.id.paint_progress_iv, false);
        }
        // When the finished picture URL is null or empty, the complete-image URL built from the
        // SVG file name is loaded instead.
        if (item.getIsFinished() == 1) {
            if (!TextUtils.isEmpty(item.getFinishPicUrl()))
                GlideApp.with(mContext).load(item.getFinishPicUrl()).thumbnail(GlideApp.with(mContext).load(item.thumbnailUrl)).override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT).signature(new ObjectKey(item.getSignature())).into((ImageView) helper.getView(R.id.user_work_iv));
            else
                GlideApp.with(mContext).load(AppUtils.getCompleteImageUrl(item.getSvgFileName())).thumbnail(GlideApp.with(mContext).load(item.thumbnailUrl)).override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT).signature(new ObjectKey(item.getSignature())).into((ImageView) helper.getView(R.id.user_work_iv));
        } else {
            // Unfinished work: prefer the locally saved paint snapshot over the remote thumbnail
            File file = new File(mContext.getFilesDir().getAbsolutePath() + "/" + AppUtils.pickIdOrName(isOfflineMode, item.getSvgFileName(), item.getImgInfoId()) + "paint");
            // The path is the files directory, a slash, the picked name, then "paint" with no
            // separator. For example, the name "abc" gives ".../files/abcpaint".
            if (file.exists())
                GlideApp.with(mContext).load(file).override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT).signature(new ObjectKey(item.getSignature())).into((ImageView) helper.getView(R.id.user_work_iv));
            else
                GlideApp.with(mContext).load(item.thumbnailUrl).override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT).signature(new ObjectKey(item.getSignature())).into((ImageView) helper.getView(R.id.user_work_iv));
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Clearing cancels any load still in flight for this view, so a late result cannot
            // land in a cell that now shows another work. Any exception is ignored.
            GlideApp.with(mContext).clear(holder.<ImageView>getView(R.id.user_work_iv));
        } catch (Exception e) {
        }
    }
}
