/*
 * Told of a failed DownloadInfo task along with the BaseException and a status code.
 */
package download;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadFailListener {
    void onFailed(DownloadInfo task, BaseException baseException, int status);
}
