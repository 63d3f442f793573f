/*
 * Stores remotely fetched ad and content settings in one private preferences file and returns them
 * with fixed defaults. Every getter and setter goes through getPrefs, so all of them share the
 * same file name and the keys declared as static fields. saveConfig writes seven interval, count,
 * flag and banner values in one call, while the fix version, template version, price and reload
 * flag each have their own setter. Until a setter or saveConfig has run, every getter returns its
 * hard-coded default.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @desc: firebase 参数配置
 */
public class ConfigPrefs {

    /**
     * Shared file name that getPrefs passes to getSharedPreferences; if it changes, every getter
     * falls back to its default, because values saved earlier stay in the old file.
     */
    public static String configFileName = "fireBase_config";


    /**
     * Read by getRewardCheck with a default of 5 and written only through saveConfig.
     */
    public static String rewardCheckKey = "reward_check";//奖励视频检查
    // 插页广告
    public static String interstitialIntervalKey = "android_interstitial_interval";//插页广告显示间隔
    /**
     * Kept apart from interstitialIntervalKey: its getter defaults to 5, where the plain interval
     * defaults to 10.
     */
    public static String interstitialInterval100Key = "android_interstitial_interval_100";//插页广告显示间隔
    public static String noAdPriceKey = "no_ad_price";//去广告定价
    public static String updateOnLineOnceKey = "update_on_line_once";//是否需要重新加载在线合集
    public static String templateVersionKey = "template_version";//在线模板版本
    /**
     * Stored as an int; both this and templateVersionKey read as 0 when nothing has been stored
     * yet.
     */
    public static String fixVersionKey = "fix_version";//bug版本
    // 激励广告
    public static String editRewardIntervalKey = "edit_reward_interval";//编辑界面下激励广告间隔
    public static String editPathSlideCountKey = "edit_path_slide_count";//编辑界面划过path区域多少次的判断
    public static String editRewardHintShowImmediateKey = "edit_reward_hint_show_immediate";//是否编辑界面下激励广告立即显示
    public static String bannerUrlKey = "banner_url";//banner图片地址

    /**
     * 获取bug修复版本
     */
    public static int getFixVersion(Context context) {
        int version = getPrefs(context).getInt(fixVersionKey, 0);
        return version;
    }

    /**
     * 设置bug修复版本
     */
    public static void setFixVersion(Context context, int version) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(fixVersionKey, version).apply();
        editor.apply();
    }

    /**
     * 获取去广告界面的价格
     */
    public static String getNoAdPrice(Context context) {
        // Until setNoAdPrice runs, the price is the literal default "$4.99"; any stored string,
        // including an empty one, is returned as is.
        String noAdPrice = getPrefs(context).getString(noAdPriceKey, "$4.99");
        return noAdPrice;
    }

    /**
     * 设置去广告界面的价格
     */
    public static void setNoAdPrice(Context context, String price) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(noAdPriceKey, price).apply();
        editor.apply();
    }

    /**
     * 获取是否需要重新加载在线合集
     */
    public static boolean isUpdateOnLineOnce(Context context) {
        // Defaults to false, so this reports true only after setUpdateOnLineOnce(context, true)
        // has stored the flag.
        boolean need = getPrefs(context).getBoolean(updateOnLineOnceKey, false);
        return need;
    }

    /**
     * 设置是否需要重新加载在线合集
     */
    public static void setUpdateOnLineOnce(Context context, boolean needReloadOnline) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(updateOnLineOnceKey, needReloadOnline).apply();
        editor.apply();
    }


    /**
     * 获取在线模板版本
     */
    public static int getTemplateVersion(Context context) {
        int version = getPrefs(context).getInt(templateVersionKey, 0);
        return version;
    }

    /**
     * 设置在线模板版本
     */
    public static void setTemplateVersion(Context context, int version) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(templateVersionKey, version).apply();
        editor.apply();
    }

    /**
     * 保存配置
     *
     * @param rewardCheck               奖励视频检查
     * @param interstitialAdInterval    插页广告显示间隔
     * @param interstitialAdInterval100 插页广告显示间隔
     * @param editInterval              编辑界面下激励广告间隔
     * @param slideCount                编辑界面划过path区域多少次的判断
     * @param showImmediate             是否编辑界面下激励广告立即显示
     * @param bannerUrl                 banner图片地址
     */
    public static void saveConfig(Context context, int rewardCheck,
                                  int interstitialAdInterval, int interstitialAdInterval100,
                                  int editInterval, int slideCount, boolean showImmediate, String bannerUrl) {
        // The seven values are put on one editor under the key fields above, where the getters
        // below find them; a null bannerUrl passed to putString removes that key, and getBannerUrl
        // then returns its empty default.
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // 奖励广告
        editor.putInt(rewardCheckKey, rewardCheck).apply();
        //插页广告显示间隔
        editor.putInt(interstitialIntervalKey, interstitialAdInterval).apply();
        //插页广告显示间隔
        editor.putInt(interstitialInterval100Key, interstitialAdInterval100).apply();
        //编辑界面下激励广告间隔
        editor.putInt(editRewardIntervalKey, editInterval).apply();
        //编辑界面划过path区域多少次的判断
        editor.putInt(editPathSlideCountKey, slideCount).apply();
        //是否编辑界面下激励广告立即显示
        editor.putBoolean(editRewardHintShowImmediateKey, showImmediate).apply();
        //banner图片地址
        editor.putString(bannerUrlKey, bannerUrl).apply();
        editor.apply();
    }


    /**
     * 获取奖励视频检查值
     */
    public static int getRewardCheck(Context context) {
        // The default of 5 applies until saveConfig stores a value; getInterstitialInterval100 and
        // getEditPathSlideCount use the same fallback of 5.
        int time = getPrefs(context).getInt(rewardCheckKey, 5);
        return time;
    }

    /**
     * 插页广告显示间隔
     */
    public static int getInterstitialInterval(Context context) {
        int time = getPrefs(context).getInt(interstitialIntervalKey, 10);
        return time;
    }

    /**
     * 插页广告显示间隔
     */
    public static int getInterstitialInterval100(Context context) {
        int time = getPrefs(context).getInt(interstitialInterval100Key, 5);
        return time;
    }

    /**
     * 编辑界面下激励广告间隔
     */
    public static int getEditRewardInterval(Context context) {
        int interval = getPrefs(context).getInt(editRewardIntervalKey, 30);
        return interval;
    }

    /**
     * 编辑界面划过path区域多少次的判断
     */
    public static int getEditPathSlideCount(Context context) {
        int count = getPrefs(context).getInt(editPathSlideCountKey, 5);
        return count;
    }

    /**
     * 是否编辑界面下激励广告立即显示
     */
    public static boolean isEditRewardHintShowImmediate(Context context) {
        // The only boolean here that defaults to true, so it reads as true unless saveConfig has
        // stored false.
        boolean suc = getPrefs(context).getBoolean(editRewardHintShowImmediateKey, true);
        return suc;
    }

    /**
     * banner图片地址
     */
    public static String getBannerUrl(Context context) {
        String url = getPrefs(context).getString(bannerUrlKey, "");
        return url;
    }


    public static SharedPreferences getPrefs(android.content.Context context) {
        // Uses the application context, so an Activity, a Service or the Application all resolve
        // to the same private file, and no short-lived context is held.
        return context.getApplicationContext().getSharedPreferences(configFileName,
                Context.MODE_PRIVATE);
    }
}
