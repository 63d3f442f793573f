/*
 * Wraps one private SharedPreferences file, reopened on each call from the application, with plain
 * getters and setters. Every write uses its own editor and apply, so it reaches disk in the
 * background. Lists and the hint task are stored as JSON text through one shared Gson. Counters
 * are read, raised by one or by the given amount, and written back. Nothing here checks whether
 * the activity is on; callers decide that through isMickeyEnabled and needsSync.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyMouseActivityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Despite its name this keeps the state of the Mickey (IP) task activity in one private
 * SharedPreferences file: the remote switches of the activity, the task progress (tool uses,
 * shares, shop visit, login days, completed tasks and claimed rewards), the rewards' expiry times
 * and the task that the home screen checks for its hint reward. Times are epoch milliseconds kept
 * as text; "-1" means no end.
 */
public class NetworkUtils {

    /**
     * Name of the preferences file; changing it loses all stored progress.
     */
    public static final String FILE = "ip_activity";

    /**
     * Remote switches and assets, written together by saveMickeyConfig.
     */
    public static final String MICKEY_ENABLED = "mickey_enabled";
    public static final String MICKEY_TASK_ON = "mickey_task_on";
    public static final String MICKEY_VERSION = "mickey_version";
    public static final String MICKEY_SHOP_URL = "mickey_shop_url";
    public static final String MICKEY_POP_IMG = "mickey_pop_img";
    public static final String MICKEY_DOT_SHOWN = "mickey_dot_shown";

    /**
     * Progress counters and flags of the tasks.
     */
    public static final String TOOL_COUNT = "tool_count";
    public static final String LOGIN_DAYS = "login_days";
    public static final String SHARED_TO_FRIEND = "shared_to_friend";
    public static final String SHARED_TO_MOMENT = "shared_to_moment";
    public static final String SHOP_CLICKED = "shop_clicked";
    public static final String HINT_TASK = "hint_task";
    public static final String COMPLETED_TASK_IDS = "completed_task_ids";
    public static final String RECEIVED_REWARD_IDS = "received_reward_ids";
    public static final String REACHED_REWARD_NUM = "reached_reward_num";
    public static final String RECEIVED_REWARD_NUM = "received_reward_num";
    public static final String UNLOCKED_LEVEL = "unlocked_level";
    public static final String TASK_REWARD_REACHED = "task_reward_reached";
    public static final String TASK_REWARD_SHARED = "task_reward_shared";
    public static final String TASK_REWARD_SHOW_COUNT = "task_reward_show_count";

    /**
     * End times, kept as strings.
     */
    public static final String EXPIRE_TIME = "expire_time";
    public static final String SKIN_FREE_TIME = "skin_free_time";
    public static final String THEME_FREE_TIME = "theme_free_time";
    public static final String FREE_THEME_LIST = "free_theme_list";

    /**
     * Gson is thread-safe, so one instance serves every call.
     */
    public static final Gson gson = new Gson();

    public static SharedPreferences getPrefs() {
        return AppUtils.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Checked against the application context, not an activity.
     */
    public static boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(AppUtils.getApplication());
    }

    // region remote config of the activity

    public static void saveMickeyConfig(MickeyMouseActivityBean bean) {
        // All five values go through one editor, so a config is stored in full or not at all. A
        // null URL removes its key, and the getters then fall back to "".
        getPrefs().edit()
                .putBoolean(MICKEY_ENABLED, bean.enable)
                .putBoolean(MICKEY_TASK_ON, bean.task_on)
                .putInt(MICKEY_VERSION, bean.version)
                .putString(MICKEY_SHOP_URL, bean.shop_url)
                .putString(MICKEY_POP_IMG, bean.pop_img)
                .apply();
    }

    /**
     * False until a config has been saved.
     */
    public static boolean isMickeyEnabled() {
        return getPrefs().getBoolean(MICKEY_ENABLED, false);
    }

    /**
     * Whether the activity's entry (the Mickey button) is shown on the home and theme screens.
     */
    public static boolean isMickeyTaskOn() {
        return getPrefs().getBoolean(MICKEY_TASK_ON, false);
    }

    /**
     * The version of the bundled gif asset mickey_<version>.gif to show.
     */
    public static int getMickeyVersion() {
        // 1 until a config is saved, which selects mickey_1.gif.
        return getPrefs().getInt(MICKEY_VERSION, 1);
    }

    public static String getMickeyShopUrl() {
        return getPrefs().getString(MICKEY_SHOP_URL, "");
    }

    /**
     * Image of the popup that leads into the activity.
     */
    public static String getBestWeekImageUrl() {
        return getPrefs().getString(MICKEY_POP_IMG, "");
    }

    /**
     * The red dot on the Mickey button.
     */
    public static boolean isMickeyDotShown() {
        return getPrefs().getBoolean(MICKEY_DOT_SHOWN, false);
    }

    public static void setMickeyDotShown(boolean shown) {
        // Persists across launches until it is set again.
        getPrefs().edit().putBoolean(MICKEY_DOT_SHOWN, shown).apply();
    }

    // endregion

    // region task progress

    /**
     * Hints used since the current tool task started.
     */
    public static int getToolCount() {
        return getPrefs().getInt(TOOL_COUNT, 0);
    }

    public static void setToolCount(int count) {
        getPrefs().edit().putInt(TOOL_COUNT, count).apply();
    }

    /**
     * Example: with 3 stored, addToolCount(2) leaves 5; a negative count lowers it.
     */
    public static void addToolCount(int count) {
        setToolCount(getToolCount() + count);
    }

    public static int getLoginDays() {
        return getPrefs().getInt(LOGIN_DAYS, 0);
    }

    /**
     * Login days are only counted while the activity runs.
     */
    public static boolean needsSync() {
        // Same switch as isMickeyEnabled; callers use it to decide whether to call syncUserData.
        return isMickeyEnabled();
    }

    /**
     * Counts today as one more login day. The home screen calls it once per calendar day.
     */
    public static void syncUserData() {
        // No date is stored, so a second call on the same day counts a second day; keeping it to
        // once a day rests on the caller.
        getPrefs().edit().putInt(LOGIN_DAYS, getLoginDays() + 1).apply();
    }

    public static boolean isSharedToFriend() {
        return getPrefs().getBoolean(SHARED_TO_FRIEND, false);
    }

    public static void setSharedToFriend(boolean shared) {
        getPrefs().edit().putBoolean(SHARED_TO_FRIEND, shared).apply();
    }

    public static boolean isSharedToMoment() {
        return getPrefs().getBoolean(SHARED_TO_MOMENT, false);
    }

    public static void setSharedToMoment(boolean shared) {
        getPrefs().edit().putBoolean(SHARED_TO_MOMENT, shared).apply();
    }

    public static boolean isShopClicked() {
        return getPrefs().getBoolean(SHOP_CLICKED, false);
    }

    public static void setShopClicked(boolean clicked) {
        getPrefs().edit().putBoolean(SHOP_CLICKED, clicked).apply();
    }

    /**
     * The unlocked task still to do, or null when there is none or it was rewarded.
     */
    public static IpActivityTaskBean getHintTasks() {
        String json = getPrefs().getString(HINT_TASK, null);
        // A missing key and an empty string both give null before Gson is reached.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, IpActivityTaskBean.class);
    }

    public static void setHintTasks(IpActivityTaskBean task) {
        // Writing null removes the key, which getHintTasks then reports as null.
        getPrefs().edit().putString(HINT_TASK, task == null ? null : gson.toJson(task)).apply();
    }

    /**
     * JSON array of task ids, or null when none is stored.
     */
    public static String getCompletedTaskIds() {
        // Kept as raw JSON; callers parse it and write it back themselves.
        return getPrefs().getString(COMPLETED_TASK_IDS, null);
    }

    /**
     * Replaces the whole stored array; null removes it.
     */
    public static void setCompletedTaskIds(String json) {
        getPrefs().edit().putString(COMPLETED_TASK_IDS, json).apply();
    }

    /**
     * JSON array of the task and level ids whose reward was claimed, or null when none is.
     */
    public static String getReceivedRewardIds() {
        return getPrefs().getString(RECEIVED_REWARD_IDS, null);
    }

    public static void addReceivedRewardId(String id) {
        // Example: with ["t1"] stored, adding "t1" writes ["t1"] again and adding "l2" writes
        // ["t1","l2"]. Nothing stored, or "", starts a new list.
        List<String> ids = null;
        String json = getReceivedRewardIds();
        if (!TextUtils.isEmpty(json)) {
            ids = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        // Gson gives null for the JSON text null, so a new list is made in that case too.
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Keeps each id once, however often a reward is reported.
        if (!ids.contains(id)) {
            ids.add(id);
        }
        getPrefs().edit().putString(RECEIVED_REWARD_IDS, gson.toJson(ids)).apply();
    }

    /**
     * Highest reward number reported as reached, so each is reported once.
     */
    public static int getReachedRewardNum() {
        return getPrefs().getInt(REACHED_REWARD_NUM, 0);
    }

    /**
     * Set by the caller once it has reported that number.
     */
    public static void setReachedRewardNum(int num) {
        getPrefs().edit().putInt(REACHED_REWARD_NUM, num).apply();
    }

    /**
     * Highest reward number reported as claimed.
     */
    public static int getReceivedRewardNum() {
        return getPrefs().getInt(RECEIVED_REWARD_NUM, 0);
    }

    public static void setReceivedRewardNum(int num) {
        getPrefs().edit().putInt(RECEIVED_REWARD_NUM, num).apply();
    }

    public static void setUnlockedLevel(int level) {
        getPrefs().edit().putInt(UNLOCKED_LEVEL, level).apply();
    }

    public static void setTaskRewardReached(boolean reached) {
        getPrefs().edit().putBoolean(TASK_REWARD_REACHED, reached).apply();
    }

    public static void setTaskRewardShared(boolean shared) {
        getPrefs().edit().putBoolean(TASK_REWARD_SHARED, shared).apply();
    }

    public static int getTaskRewardShowCount() {
        return getPrefs().getInt(TASK_REWARD_SHOW_COUNT, 0);
    }

    public static void addTaskRewardShowCount() {
        // Read and written back one higher; it defaults to 0, so the first call stores 1.
        getPrefs().edit().putInt(TASK_REWARD_SHOW_COUNT, getTaskRewardShowCount() + 1).apply();
    }

    // endregion

    // region rewards with an end time

    /**
     * End of the no-ad (special user) period, or null when there is none.
     */
    public static String getExpireTime() {
        // Unlike the skin and theme times, this one defaults to null, not "".
        return getPrefs().getString(EXPIRE_TIME, null);
    }

    public static void setExpireTime(String time) {
        getPrefs().edit().putString(EXPIRE_TIME, time).apply();
    }

    /**
     * End of the free skin, "-1" for a skin without end, or "" when there is none.
     */
    public static String getSkinFreeTime() {
        return getPrefs().getString(SKIN_FREE_TIME, "");
    }

    public static void setSkinFreeTime(String time) {
        // Passing null removes the key, which the getter then reports as "".
        getPrefs().edit().putString(SKIN_FREE_TIME, time).apply();
    }

    public static String getThemeFreeTime() {
        // Same format as the skin time: "" for none, "-1" for no end.
        return getPrefs().getString(THEME_FREE_TIME, "");
    }

    public static void setThemeFreeTime(String time) {
        getPrefs().edit().putString(THEME_FREE_TIME, time).apply();
    }

    /**
     * The themes made free for a while; null when the reward frees every theme.
     */
    public static List<String> getFreeThemeList() {
        String json = getPrefs().getString(FREE_THEME_LIST, null);
        // Only a missing key gives null; a stored "[]" gives an empty list, not null.
        return json == null ? null : gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void setFreeThemeList(List<?> themes) {
        // Null removes the key, so getFreeThemeList returns null afterwards; an empty list is
        // stored as "[]" and read back empty.
        getPrefs().edit().putString(FREE_THEME_LIST, themes == null ? null : gson.toJson(themes)).apply();
    }

    // endregion
}
