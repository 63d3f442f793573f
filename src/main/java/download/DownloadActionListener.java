/*
 * Listener with onPause and onResume hooks for download actions.
 */
package download;

public interface DownloadActionListener {
    void onPause();

    void onResume();
}
