/*
 * Sends each line at error level under the AppLog tag; String.valueOf turns a null text into
 * "null".
 */
package logging;

import android.util.Log;

/**
 * Writes the app's error log lines to the system log.
 */
public class LogWriter {

    public static final String TAG = "AppLog";

    public static void write(String text) {
        Log.e(TAG, String.valueOf(text));
    }
}
