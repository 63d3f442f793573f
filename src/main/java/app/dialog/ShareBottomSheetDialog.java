/*
 * Adds nothing to BottomSheetDialog: default theme, and its content is set by whoever builds it.
 */
package app.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that holds the share choices of ShareSheet.
 */
public class ShareBottomSheetDialog extends BottomSheetDialog {

    public ShareBottomSheetDialog(@NonNull Context context) {
        super(context);
    }
}
