/*
 * Keeps the signed-in account and the community endpoints as static accessors over one private
 * preferences file named api_config. Every getter and setter reopens that file through prefs().
 * Every setter writes with apply, so a read right after a set in the same process already sees the
 * new value while the disk write finishes in the background. setCid and logout are the only
 * members that touch several keys in one edit: the first stamps register_time next to the cid, the
 * second removes all the account keys together.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.AppUtils;

/**
 * The signed-in account and the community endpoints. The account fields are kept in their own
 * preferences file: sign-in (WeChat or Douyin) fills them, the community page and the cloud save
 * read them, and logout clears them.
 */
public class ApiConfig {

    /**
     * Host of the community web app; SocialFragment only lets pages of this host through.
     */
    public static final String SOCIAL_HOST = "http://community.example";

    /**
     * The file is looked up through the application context on every call instead of being cached;
     * the platform returns the same instance for the same name, so all accessors share one
     * in-memory copy.
     */
    public static SharedPreferences prefs() {
        return AppUtils.getApplication().getSharedPreferences("api_config", Context.MODE_PRIVATE);
    }

    public static String getSocialHost() {
        return SOCIAL_HOST;
    }

    /**
     * Base of the community API; callers append the path ("api/subject/...").
     */
    public static String getBaseUrl() {
        return SOCIAL_HOST + "/";
    }

    /**
     * 1 once sign-in has finished, 0 before and after logout.
     */
    public static int getLoginState() {
        return prefs().getInt("login_state", 0);
    }

    public static void setLoginState(int state) {
        prefs().edit().putInt("login_state", state).apply();
    }

    /**
     * 1 for WeChat, 2 for Douyin; sent to the community as open_type.
     */
    public static int getLoginType() {
        return prefs().getInt("login_type", 0);
    }

    public static void setLoginType(int type) {
        prefs().edit().putInt("login_type", type).apply();
    }

    public static void setOpenId(String openId) {
        prefs().edit().putString("open_id", openId).apply();
    }

    public static String getUnionId() {
        return prefs().getString("union_id", "");
    }

    public static void setUnionId(String unionId) {
        prefs().edit().putString("union_id", unionId).apply();
    }

    public static String getNickname() {
        return prefs().getString("nickname", "");
    }

    public static void setNickname(String nickname) {
        prefs().edit().putString("nickname", nickname).apply();
    }

    public static String getAvatarUrl() {
        return prefs().getString("avatar_url", "");
    }

    public static void setAvatarUrl(String avatarUrl) {
        prefs().edit().putString("avatar_url", avatarUrl).apply();
    }

    public static String getCity() {
        return prefs().getString("city", "");
    }

    public static void setCity(String city) {
        prefs().edit().putString("city", city).apply();
    }

    /**
     * As the sign-in platform reports it; -1 when unknown.
     */
    public static int getGender() {
        return prefs().getInt("gender", -1);
    }

    public static void setGender(int gender) {
        prefs().edit().putInt("gender", gender).apply();
    }

    /**
     * The account id the cloud-save server gives at sign-in; 0 while signed out, and nothing is
     * pushed then. The first cid also stamps the registration time.
     */
    public static int getCid() {
        return prefs().getInt("cid", 0);
    }

    public static void setCid(int cid) {
        // The cid and, when needed, the time stamp go into one editor, so both land in the same
        // apply.
        SharedPreferences.Editor editor = prefs().edit().putInt("cid", cid);
        // register_time reads as null only before the first cid or after logout removed it. A
        // later setCid therefore keeps the first stamp, and signing in again after logout stamps
        // anew.
        if (getRegisterTime() == null) {
            // Locale.ENGLISH keeps the digits ASCII whatever the device language; the pattern
            // gives a 19-character text with a 24-hour clock.
            editor.putString("register_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
        }
        editor.apply();
    }

    public static String getRegisterTime() {
        // The default is null rather than empty because setCid tests for null to decide whether to
        // stamp.
        return prefs().getString("register_time", null);
    }

    /**
     * Id of this install in the cloud-save reports; made once by ServerUtil and kept over logout.
     */
    public static String getUid() {
        // Null until a uid has been set; logout does not remove it.
        return prefs().getString("uid", null);
    }

    public static void setUid(String uid) {
        prefs().edit().putString("uid", uid).apply();
    }

    /**
     * 1 once the account's cloud data has been restored to this device.
     */
    public static void setRestoreState(int state) {
        prefs().edit().putInt("restore_state", state).apply();
    }

    public static boolean isUserDataRestored() {
        // Any stored value other than 1, including the 0 default after logout, counts as not
        // restored.
        return prefs().getInt("restore_state", 0) == 1;
    }

    /**
     * Minutes between cloud-save pushes, from the remote config.
     */
    public static int getPushDataIntervalTime() {
        // 30 minutes until the remote config has stored a value.
        return prefs().getInt("push_data_interval", 30);
    }

    public static void setPushDataIntervalTime(int minutes) {
        prefs().edit().putInt("push_data_interval", minutes).apply();
    }

    /**
     * True until the community page has been opened once.
     */
    public static boolean isFirstOpen() {
        return prefs().getBoolean("first_open", true);
    }

    public static void setFirstOpen(boolean firstOpen) {
        prefs().edit().putBoolean("first_open", firstOpen).apply();
    }

    /**
     * Forgets the account; the install's uid and the settings stay.
     */
    public static void logout() {
        // One editor and one apply remove every account key together. uid, push_data_interval and
        // first_open are not listed, so they survive.
        prefs().edit()
                .remove("login_state").remove("login_type").remove("open_id").remove("union_id")
                .remove("nickname").remove("avatar_url").remove("city").remove("gender")
                .remove("cid").remove("register_time").remove("restore_state")
                .apply();
    }
}
