package callback;

import java.io.File;

import org.json.JSONObject;

public interface FileCallback {
    /**
     * Implementations may throw the declared downloader exception.
     */
    void process(String url, String tag, File data, JSONObject json) throws com.ss.android.socialbase.downloader.e.a_2;
}
