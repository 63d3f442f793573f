package download;

import com.ss.android.socialbase.downloader.g.c_2;

/**
 * The listener decides when, or whether, to invoke confirmCallback to continue the task.
 */
public interface DownloadConfirmListener {
    void onConfirmRequired(c_2 task, ActionCallback confirmCallback);
}
