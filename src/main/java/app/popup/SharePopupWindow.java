/*
 * Builds a full-width popup from a layout and sends the two share taps to a listener; the close
 * tap dismisses it. Nothing here dismisses the popup after a share tap.
 */
package app.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import listener.ShareActionListener;

/**
 * Bottom popup asking where to share on WeChat: to a friend or to the moments. The choice goes to
 * the ShareActionListener; the close button only dismisses.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * May be null; share taps are then ignored.
     */
    public ShareActionListener shareActionListener;

    public SharePopupWindow(Activity activity) {
        // Inflated with no parent because a PopupWindow has none, so the layout root's own layout
        // params are not applied.
        View root = LayoutInflater.from(activity).inflate(R.layout.popupwindow_share_mask, null);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
        root.findViewById(R.id.iv_share_user).setOnClickListener(this);
        root.findViewById(R.id.iv_share_friend).setOnClickListener(this);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Enter and exit animations come from the anim_popupWindow style.
        setAnimationStyle(R.style.anim_popupWindow);
    }

    public void setShareActionListener(ShareActionListener listener) {
        this.shareActionListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close is checked first so that it works even when no listener is set.
        if (id == R.id.iv_close) {
            dismiss();
        } else if (shareActionListener == null) {
            return;
        } else if (id == R.id.iv_share_user) {
            // 微信好友
            shareActionListener.onShareToFriends();
        } else if (id == R.id.iv_share_friend) {
            // 朋友圈
            shareActionListener.onShareToMoments();
        }
    }
}
