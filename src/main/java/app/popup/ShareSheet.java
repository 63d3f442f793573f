/*
 * Wraps a ShareBottomSheetDialog that shows the share layout. The sheet container is made
 * transparent and the sheet is made non-hideable. Taps on the two share entries go to the
 * ShareActionListener set through setListener. getSheet exposes the dialog so the caller can show
 * or dismiss it.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.dialog.ShareBottomSheetDialog;

import listener.ShareActionListener;

public class ShareSheet {
	public ShareBottomSheetDialog mDialog;
	public View mRoot;
	public Context mContext;
	public ShareActionListener mListener;

	public ShareSheet(Context context) {
		mDialog = new ShareBottomSheetDialog(context);
		mRoot = View.inflate(context, R.layout.popupwindow_share_mask, null);
		mDialog.setContentView(mRoot);
		if (mDialog.getWindow() != null) {
			// design_bottom_sheet is the Material bottom sheet container. Clearing its background
			// lets the layout's own background show through.
			mDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
			// This is posted so the behavior is read after the content is attached.
			// setHideable(false) stops a downward drag from hiding the sheet.
			mRoot.post(() -> {
				// The sheet container is looked up in the dialog's own window.
				BottomSheetBehavior behavior = BottomSheetBehavior.from(mDialog.getWindow().findViewById(R.id.design_bottom_sheet));
				behavior.setHideable(false);
			});
		}
		setupListeners();
	}

	private void setupListeners() {
		ImageView ivClose = mRoot.findViewById(R.id.iv_close);
		TextView shareUser = mRoot.findViewById(R.id.iv_share_user);
		TextView shareFriend = mRoot.findViewById(R.id.iv_share_friend);

		// iv_share_user calls onShareToFriends and iv_share_friend calls onShareToMoments. With no
		// listener, both taps are ignored.
		shareUser.setOnClickListener((v) -> {
			if(mListener != null) {
				mListener.onShareToFriends();
			}
		});

		shareFriend.setOnClickListener((v) -> {
			if(mListener != null) {
				mListener.onShareToMoments();
			}
		});
	}


	public ShareBottomSheetDialog getSheet() {
		return mDialog;
	}

	public void setListener(ShareActionListener listener) {
		mListener = listener;
	}
}
