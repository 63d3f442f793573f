/*
 * init stores the callback's config in a static field and logs the mode when debug is on. It then
 * always reports CODE_SUCCESS at once, on the calling thread.
 */
package sdk;

import android.util.Log;

/**
 * Holds the SDK settings for the process once init has run.
 */
public class SdkManager {

    public static final int CODE_SUCCESS = 0;
    public static final String TAG = "SdkManager";

    /**
     * Null until init has run; a later init replaces it.
     */
    public static SdkConfig config;

    public static void init(SdkCallback callback) {
        config = callback.config;
        if (config.debug) {
            Log.d(TAG, "init mode " + config.mode);
        }
        callback.onResult(CODE_SUCCESS, null);
    }
}
