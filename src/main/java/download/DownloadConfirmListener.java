/*
 * Receives a DownloadInfo task together with an ActionCallback when confirmation is required.
 */
package download;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadConfirmListener {
    void onConfirmRequired(DownloadInfo task, ActionCallback confirmCallback);
}
