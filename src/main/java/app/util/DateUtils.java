package app.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Expiry means more than getDownLoadDYOmTime() minutes have passed since getInstallMillis().
     * For example, 30 gives 1,800,000 ms. Math.abs also expires the cache when the clock is behind
     * that time. A null context returns false.
     */
    public static boolean isCacheExpired(Context context) {
        boolean isExpired = false;
        if (context != null) {
            long LastFetchTimeMillis = GameConfig.getInstallMillis();
            long DuringTimeCurFromLastFetch = Math.abs(System.currentTimeMillis() - LastFetchTimeMillis);
            isExpired = DuringTimeCurFromLastFetch > GameConfig.getDownLoadDYOmTime() * 60 * 1000;
        }
        return isExpired;
    }

    /**
     * Parses "yyyy-MM-dd" as midnight in the device time zone. Returns 0 for null or malformed
     * input.
     */
    public static long parseDate(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return sdf.parse(day).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String formatDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(new Date(timeStamp));
    }

    /**
     * Uses the device's local time zone, so the result follows the user's local day.
     */
    public static boolean isWeekend() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        } else {
            return false;
        }
    }
}
