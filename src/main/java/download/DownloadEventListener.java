/*
 * Listener for download events: a start with context and name, progress and finish reports keyed
 * by download id, task updates, an isActive query and a boolean onCheck decision per download id.
 */
package download;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadEventListener {
    void onStart(Context ctx, String name);

    void onFinish(int downloadId, int count, String path, String sig, String name);

    void onProgress(int downloadId, int av, String md5, int versionCode, long appSize);

    void onTaskUpdate(DownloadInfo task);

    boolean isActive();

    boolean onCheck(int downloadId, boolean downloadVersionCode);
}
