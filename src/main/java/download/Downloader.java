/*
 * Fetches a URL with the shared OkHttp client and streams the body to a file, reporting through
 * DownloadCallback. download calls onStart on the caller's thread and then enqueues the call.
 * OkHttp's callback thread runs save, which sends onSize and onProgress, and download then sends
 * onSuccess, or onFailed on any IOException. Transport errors, non-2xx answers, missing bodies and
 * write errors all end in onFailed.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.AppLog;
import app.util.HttpClient;

/**
 * Downloads a URL to a file on OkHttp's worker threads. The callback is called on those threads,
 * so callers post to the main thread themselves.
 */
public class Downloader {

    public interface DownloadCallback {
        void onStart();

        /**
         * The body's length in bytes, or -1 when the server does not tell it.
         */
        void onSize(long size);

        /**
         * Percent done, 0 to 100, called each time the whole percent changes. Not called when the
         * size is unknown.
         */
        void onProgress(int percent);

        void onSuccess();

        /**
         * The request failed, the server answered with an error, or the file could not be
         * written. A partly written file is left where it is.
         */
        void onFailed();
    }

    public static void download(String url, String path, DownloadCallback callback) {
        Call call = HttpClient.getClient().newCall(new Request.Builder().url(url).build());
        // onStart fires before enqueue, on the calling thread, so it always precedes every other
        // callback.
        callback.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.logMessage("Downloader", url + " " + e.getMessage());
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response, path, callback);
                    // Reached only when save returned normally, i.e. the whole body was written
                    // and both streams closed.
                    callback.onSuccess();
                } catch (IOException e) {
                    AppLog.logMessage("Downloader", url + " " + e.getMessage());
                    callback.onFailed();
                } finally {
                    // Closing in finally frees the connection whether save succeeded or threw.
                    response.close();
                }
            }
        });
    }

    private static void save(Response response, String path, DownloadCallback callback) throws IOException {
        ResponseBody body = response.body();
        // A non-2xx code or a null body becomes an IOException carrying the HTTP code, so it takes
        // the same onFailed path as a write error.
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code());
        }
        // contentLength is -1 when unknown, which turns off the progress reports below.
        long size = body.contentLength();
        callback.onSize(size);
        File file = new File(path);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws an IOException and the download fails.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // try-with-resources closes both streams before save returns, so onSuccess sees a complete
        // file.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (size > 0) {
                    // done * 100 is computed in long, so large files do not overflow; 4096 of
                    // 10000 bytes gives 40.
                    int percent = (int) (done * 100 / size);
                    // Only whole-percent changes are reported, so a 10 MB file read in 8 KB chunks
                    // sends about 100 reports instead of about 1280.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onProgress(percent);
                    }
                }
            }
        }
    }
}
