/*
 * DownloadStatusListener in which every method shown does nothing. A subclass can override only
 * the events it needs instead of writing all seven itself.
 */
package callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.DownloadItem;
import download.DownloadOptions;
import download.DownloadStatusListener;
import model.DownloadInfo;

public class EmptyCallbackAdapter implements DownloadStatusListener {
    @Override
    public void onComplete(DownloadInfo downloadInfo) {

    }

    @Override
    public void onStart(@NonNull DownloadItem downloadItem, @Nullable DownloadOptions e) {

    }

    @Override
    public void onInfoReceived(DownloadInfo downloadInfo) {

    }

    @Override
    public void onInfoChanged(DownloadInfo downloadInfo) {

    }

    @Override
    public void onStatusReceived(DownloadInfo downloadInfo, int originStatus) {

    }

    @Override
    public void onStatusChanged(DownloadInfo downloadInfo, int originStatus) {

    }

    @Override
    public void onIdle() {

    }
}
