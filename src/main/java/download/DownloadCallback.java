/*
 * Named callback for a download flow, told when something is shown for a URL, on retry with status
 * and delay, on error with details and when a task is added, and asked to confirm via a boolean.
 */
package download;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadCallback {
    String getName();

    void onShow(Context context, String downloadUrl);

    void onRetry(int status, String path, int minTargetVersion, long delayTime);

    void onError(int status, String description, String path, String message);

    boolean onConfirm(boolean downloading);

    void onTaskAdded(DownloadInfo task);
}
