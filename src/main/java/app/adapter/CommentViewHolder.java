/*
 * Banner-page holder that finds its TextView once and shows either the comment text or a fallback
 * string.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseViewHolder;

/**
 * One page of the comment banner: a comment's text, or an invitation to comment when it has none.
 */
public class CommentViewHolder extends BaseViewHolder<CommentBean> {

    public TextView commentText;

    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
        commentText = itemView.findViewById(R.id.banner_comment_tv);
    }

    public void bindData(CommentBean data) {
        // A null bean or empty text (null or "") both fall back to comment_empty, so a recycled
        // page never keeps an old comment.
        if (data == null || TextUtils.isEmpty(data.text)) {
            commentText.setText(R.string.comment_empty);
        } else {
            commentText.setText(data.text);
        }
    }
}
