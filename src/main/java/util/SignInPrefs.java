/*
 * Reads and writes the sign-in state in one private SharedPreferences file. Each getter opens the
 * file through the application context, and each setter writes a single key with apply. The slot
 * statuses and todayKey are stored separately; nothing here resets one when the other changes.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;

/**
 * Daily sign-in state in its own SharedPreferences file. Each day has a morning and a night slot
 * whose status is 0 (not claimed) or 1 (claimed); the day they belong to is the todayKey
 * (yyyy-MM-dd of the server time). A reward type is 0 for hints or 1 for brushes.
 */
public class SignInPrefs {

    public static final String FILE = "sign_in_prefs";
    public static final String TODAY_KEY = "today_key";
    public static final String MORNING_STATUS = "morning_status";
    public static final String NIGHT_STATUS = "night_status";
    public static final String MORNING_REWARD_TYPE = "morning_reward_type";
    public static final String MORNING_REWARD_COUNT = "morning_reward_count";
    public static final String NIGHT_REWARD_TYPE = "night_reward_type";
    public static final String NIGHT_REWARD_COUNT = "night_reward_count";

    /**
     * Android hands back the same SharedPreferences instance for a name within a process, so
     * calling this on every access doesn't reopen the file.
     */
    public static SharedPreferences getPrefs() {
        return AppUtils.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Null before the first claim.
     */
    public static String getTodayKey() {
        return getPrefs().getString(TODAY_KEY, null);
    }

    public static void saveTodayKey(String todayKey) {
        // apply returns before the disk write; a read right after already sees the new value in
        // memory.
        getPrefs().edit().putString(TODAY_KEY, todayKey).apply();
    }

    public static int getMorningStatus() {
        // Unset reads as 0, not claimed; the night slot uses the same default.
        return getPrefs().getInt(MORNING_STATUS, 0);
    }

    public static void setMorningStatus(int status) {
        getPrefs().edit().putInt(MORNING_STATUS, status).apply();
    }

    public static int getNightStatus() {
        return getPrefs().getInt(NIGHT_STATUS, 0);
    }

    public static void setNightStatus(int status) {
        getPrefs().edit().putInt(NIGHT_STATUS, status).apply();
    }

    /**
     * Both slots give one free hint unless another reward is stored.
     */
    public static int getMorningRewardType() {
        return getPrefs().getInt(MORNING_REWARD_TYPE, 0);
    }

    public static int getMorningRewardCount() {
        return getPrefs().getInt(MORNING_REWARD_COUNT, 1);
    }

    public static int getNightRewardType() {
        return getPrefs().getInt(NIGHT_REWARD_TYPE, 0);
    }

    public static int getNightRewardCount() {
        return getPrefs().getInt(NIGHT_REWARD_COUNT, 1);
    }
}
