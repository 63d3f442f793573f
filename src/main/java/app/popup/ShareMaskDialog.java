/*
 * A dialog fragment that shows the share mask layout across the whole window, anchored at the top,
 * using the BottomDialog style. It can be cancelled with back or an outside touch. A single
 * instance is kept in a static field and created lazily by getInstance.
 */
package app.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import org.jetbrains.annotations.NotNull;

public class ShareMaskDialog extends DialogFragment {
	public static ShareMaskDialog instance;

	/**
	 * The fragment is created on the first call, and every later call returns that same object
	 * while the field is non-null.
	 */
	public static ShareMaskDialog getInstance() {
		if (instance == null) {
			instance = new ShareMaskDialog();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
	}

	@NotNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Without an attached activity, the default dialog is returned, which has none of the
		// layout or window setup below.
		if(getActivity() == null) {
			return super.onCreateDialog(savedInstanceState);
		}

		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		dialog.setCanceledOnTouchOutside(true);

		// The no-title feature must be requested before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popupwindow_share_mask);

		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			// MATCH_PARENT in both directions together with TOP gravity makes the mask cover the
			// window from its top edge.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.TOP;
			window.setAttributes(params);
		}
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDismiss(@NotNull DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
