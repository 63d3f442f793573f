/*
 * Receives a list of DownloadInfo tasks, and single task changes flagged by whether the task is
 * new.
 */
package download;

import java.util.List;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadBatchListener {
    void onTasksLoaded(List<DownloadInfo> taskStatus);

    void onTaskChanged(DownloadInfo task, boolean isNew);
}
