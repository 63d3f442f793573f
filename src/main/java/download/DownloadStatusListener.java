/*
 * Callback interface for one download's lifecycle: onIdle, onStart with the item, then info and
 * status reports, each carrying a DownloadInfo, and onComplete with the final info.
 */
package download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import model.DownloadInfo;

/**
 * Status of one download, from start to completion.
 */
public interface DownloadStatusListener {
    void onIdle();

    /**
     * Per the annotations, the item is never null and options may be.
     */
    void onStart(@NonNull DownloadItem downloadItem, @Nullable DownloadOptions options);

    void onInfoReceived(DownloadInfo downloadInfo);

    void onInfoChanged(DownloadInfo downloadInfo);

    void onStatusReceived(DownloadInfo downloadInfo, int originStatus);

    void onStatusChanged(DownloadInfo downloadInfo, int originStatus);

    void onComplete(DownloadInfo downloadInfo);
}
