/*
 * Writes the first-open time to the install_stats file with apply. Each call overwrites the stored
 * value; nothing here checks whether a value is already there.
 */
package stats;

import android.content.Context;

import app.util.AppUtils;

/**
 * Install statistics kept in their own SharedPreferences file.
 */
public class InstallStats {

    public static final String FILE = "install_stats";
    public static final String FIRST_OPEN_TIME = "first_open_time";

    /**
     * Records when the app was first opened, in epoch milliseconds.
     */
    public static void setFirstOpenTime(long time) {
        AppUtils.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putLong(FIRST_OPEN_TIME, time).apply();
    }
}
