package download;

import java.util.List;

import com.ss.android.socialbase.downloader.g.c_2;

/**
 * onTasksLoaded receives the full task list. onTaskChanged gets single updates, with isNew set for
 * added tasks.
 */
public interface DownloadBatchListener {
    void onTasksLoaded(List<c_2> taskStatus);

    void onTaskChanged(c_2 task, boolean isNew);
}
