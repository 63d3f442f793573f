/*
 * Callback contract for two things: showing a message with optional context, download item, title,
 * drawable and style, and building a Dialog from a non-null DialogConfig.
 */
package callback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.DownloadItem;
import model.DialogConfig;

public interface DialogCallback {
    void showMessage(int messageType, @Nullable Context content, @Nullable DownloadItem downloadItem, String title, Drawable dialogView, int currentStyle);

    Dialog createDialog(@NonNull DialogConfig config);
}
