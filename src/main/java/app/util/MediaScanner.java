/*
 * Sends file paths to the system media scanner and runs a Runnable for a path once the scan of
 * that path completes. Paths submitted before the connection is up wait in pendingPaths and are
 * sent from onMediaScannerConnected. Callbacks are keyed by path, so a second scanFile call on the
 * same path replaces the earlier Runnable.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public MediaScannerConnection scanner;
    public HashMap<String, Runnable> callbacks = new HashMap<>();

    public List<String> pendingPaths = new LinkedList<>();

    public MediaScanner(Context theContext) {
        // connect is asynchronous; until onMediaScannerConnected fires, scanFile only queues
        // paths.
        scanner = new MediaScannerConnection(theContext, this);
        scanner.connect();
    }

    private String getMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Only the suffix is tested, so png files are also reported as image/jpeg. Any other path,
        // including one with no extension, is reported as video/mp4.
        if (filePath.endsWith("jpg") || filePath.endsWith("png")) {
            return "image/jpeg";
        }
        return "video/mp4";
    }

    public void release() {
        if (scanner.isConnected()) {
            scanner.disconnect();
        }
    }

    public void scanFile(String path, Runnable runnable) {
        if (scanner.isConnected()) {
            scanner.scanFile(path, getMimeType(path));
        } else {
            pendingPaths.add(path);
        }
        if (runnable != null) {
            callbacks.put(path, runnable);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        for (int i = 0; i < pendingPaths.size(); i++) {
            scanner.scanFile(pendingPaths.get(i), getMimeType(pendingPaths.get(i)));
        }

    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppLog.logMessage("MicroMsg==scanComplete", path);
        // Removes the path from the pending queue whether or not it was queued. The callback runs
        // once and is then dropped from the map.
        pendingPaths.remove(path);
        if (callbacks.containsKey(path)) {
            Runnable runnable = callbacks.get(path);
            if (runnable != null) {
                runnable.run();
            }
            callbacks.remove(path);
        }

    }
}
