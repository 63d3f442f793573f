/*
 * Handles a file together with its url, tag and JSON; it may throw BaseException.
 */
package callback;

import java.io.File;

import org.json.JSONObject;
import com.ss.android.socialbase.downloader.exception.BaseException;

public interface FileCallback {
    void process(String url, String tag, File data, JSONObject json) throws BaseException;
}
