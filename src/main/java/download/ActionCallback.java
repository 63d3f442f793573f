/*
 * No-argument action; DownloadConfirmListener receives one as its confirmation callback.
 */
package download;

public interface ActionCallback {
    void run();
}
