/*
 * Receives start and end notifications, each for a non-null DownloadTask.
 */
package callback;

import androidx.annotation.NonNull;

import model.DownloadTask;

public interface DownloadCallback {

    void onTaskStart(@NonNull DownloadTask task);

    void onTaskEnd(@NonNull DownloadTask task);
}
