/*
 * Callback with two entry points for acting on a DownloadItem. onAction also carries an extra
 * string and a non-null source, while onDefaultAction takes only the item, options and event.
 * Context, options and event may be null in both.
 */
package callback;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.DownloadEvent;
import download.DownloadItem;
import download.DownloadOptions;

public interface MediaCallback {

    void onAction(
            @Nullable Context context,
            @NonNull DownloadItem downloadInfo,
            @Nullable DownloadOptions mediaObject,
            @Nullable DownloadEvent contentValues,
            String extra,
            @NonNull String source
    );

    void onDefaultAction(
            @Nullable Context context,
            @NonNull DownloadItem downloadInfo,
            @Nullable DownloadOptions executor,
            @Nullable DownloadEvent task
    );

}
