package download;

import com.ss.android.socialbase.downloader.e.a_2;
import com.ss.android.socialbase.downloader.g.c_2;

/**
 * Called with the failed task, its exception and its status code.
 */
public interface DownloadFailListener {
    void onFailed(c_2 task, a_2 baseException, int status);
}
