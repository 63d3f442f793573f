/*
 * Provides one shared, non-cancelable loading dialog fragment that draws a fixed layout on a
 * transparent window background. getInstance creates the fragment on the first call and returns
 * the same object every time after that, so callers show and dismiss that one fragment. A copy
 * recreated from saved state closes itself immediately.
 */
package app.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import org.jetbrains.annotations.NotNull;

public class LoadProgressDialog extends DialogFragment {

    /**
     * Nothing here ever clears this field, so getInstance keeps returning the same fragment even
     * after it has been dismissed.
     */
    public static LoadProgressDialog instance;

    public static LoadProgressDialog getInstance() {
        if (instance == null) {
            instance = new LoadProgressDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // A copy restored with a recreated screen has no caller left to dismiss it.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached activity, the default dialog is returned and the loading layout is
        // not applied.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_load_progress);
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // The transparent decor background means only the layout's own drawing is visible.
            decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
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
