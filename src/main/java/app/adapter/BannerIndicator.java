/*
 * Feeds CommentBean pages to the banner view: every page inflates the same comment layout and the
 * holder fills in the text.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseBannerAdapter;

/**
 * Adapter of the share screen's comment banner: one comment per page.
 */
public class BannerIndicator extends BaseBannerAdapter<CommentBean, CommentViewHolder> {

    @Override
    public int getLayoutId(int viewType) {
        // Same layout for every view type.
        return R.layout.item_banner_comment;
    }

    @Override
    public CommentViewHolder createViewHolder(@NonNull ViewGroup parent, View itemView, int viewType) {
        return new CommentViewHolder(itemView);
    }

    @Override
    protected void onBind(CommentViewHolder holder, CommentBean data, int position, int pageSize) {
        // pageSize is not needed; the holder handles a missing comment.
        holder.bindData(data);
    }
}
