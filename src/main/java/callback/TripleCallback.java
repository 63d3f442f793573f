/*
 * Handles a DownloadItem together with its event and options.
 */
package callback;

import download.DownloadEvent;
import download.DownloadItem;
import download.DownloadOptions;

public interface TripleCallback {
    void handle(DownloadItem downloadItem, DownloadEvent contentValues, DownloadOptions executor);
}
