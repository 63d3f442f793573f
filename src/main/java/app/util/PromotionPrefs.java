/*
 * Keeps the settings of one promoted app in the private preferences file "promotion_file" and
 * decides where its floating icon appears. savePromotion copies a PromotionBean into the file, and
 * the getters read single values back with empty-string or false defaults. openPromotionApp uses
 * the stored package name and download url to launch or fetch the app. Display and tap events go
 * to EventUtils.trackEvent, tagged with the stored flag. The shown state and show date are written
 * only by their own setters, so saving a new promotion leaves them unchanged.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.PromotionBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

/**
 * 推广
 */
public class PromotionPrefs {

    public static final String packageNameKey = "package_name";  //推广应用包名
    public static final String downloadUrlKey = "download_url";  //推广应用下载地址
    public static final String floatIconLocationKey = "float_icon_location";  //悬浮图标展示位置 ,使用","表示多个，all代表所有
    public static final String floatIconEnabledKey = "float_icon_enabled";  //是否展示悬浮图标
    public static final String floatIconImgKey = "float_icon_img"; // 悬浮图标图片
    public static final String homePopupImgKey = "promotion_home_popup_img"; //首页封面
    public static final String homeCoverEnabledKey = "promotion_home_cover_enabled"; //首页封面是否展示
    public static final String flagKey = "promotion_flag"; //推广标志
    public static final String haveShowKey = "promotion_have_show";  //是否已经展示
    public static final String showDateKey = "promotion_show_date";  //展示日期
    public static final String themeUrlKey = "promotion_theme_url";  //关联主题链接

    public static SharedPreferences getPrefs(Context context) {
        // Unlike ConfigPrefs this uses the given context directly; the same name still resolves to
        // the same file for any context of the app.
        return context.getSharedPreferences("promotion_file", Context.MODE_PRIVATE);
    }

    public static String getFloatIconImg(Context context) {
        return getPrefs(context).getString(floatIconImgKey, "");
    }

    public static String getHomePopupImg(Context context) {
        return getPrefs(context).getString(homePopupImgKey, "");
    }

    public static String getDownloadUrl(Context context) {
        return getPrefs(context).getString(downloadUrlKey, "");
    }

    public static String getFlag(Context context) {
        return getPrefs(context).getString(flagKey, "");
    }

    public static String getPackageName(Context context) {
        return getPrefs(context).getString(packageNameKey, "");
    }

    public static String getShowDate(Context context) {
        return getPrefs(context).getString(showDateKey, "");
    }

    public static String getThemeUrl(Context context) {
        return getPrefs(context).getString(themeUrlKey, "");
    }


    public static void savePromotion(Context context, PromotionBean bean) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Nine of the eleven keys are written in this one edit; haveShowKey and showDateKey are
        // not touched.
        editor.putString(packageNameKey, bean.package_name);
        editor.putString(downloadUrlKey, bean.download_url);
        editor.putString(floatIconLocationKey, bean.float_icon_location);
        editor.putBoolean(floatIconEnabledKey, bean.float_icon_enabled);
        editor.putString(floatIconImgKey, bean.float_icon_img);
        editor.putString(homePopupImgKey, bean.home_popup_img);
        editor.putBoolean(homeCoverEnabledKey, bean.home_popup_enabled);
        editor.putString(flagKey, bean.flag);
        editor.putString(themeUrlKey, bean.themeUrl);
        editor.apply();
    }

    public static boolean isHaveShow(Context context) {
        return getPrefs(context).getBoolean(haveShowKey, false);
    }

    public static boolean shouldShowFloatIcon(Context context, String type) {
        SharedPreferences prefs = getPrefs(context);
        boolean floatIconEnabled = prefs.getBoolean(floatIconEnabledKey, false);
        if (!floatIconEnabled) {
            return false;
        }


        // A missing location key counts as "all", but a stored empty string hides the icon
        // everywhere.
        String floatIconLocation = prefs.getString(floatIconLocationKey, "all");
        if (TextUtils.isEmpty(floatIconLocation)) {
            return false;
        }
        if (floatIconLocation.equalsIgnoreCase("all")) {
            return true;
        }
        // "theme" shows the icon for every type except "normal", including a null type. Inside a
        // comma list, "theme" is only compared literally against type.
        if (floatIconLocation.equalsIgnoreCase("theme")) {
            //除了normal都展示
            if (!"normal".equalsIgnoreCase(type)) {
                return true;
            }
            return false;
        }
        if (floatIconLocation.equalsIgnoreCase(type)) {
            return true;
        }

        // Comma lists match case-insensitively item by item: location "home,theme" returns true
        // for type "THEME" and false for type "story".
        if (floatIconLocation.contains(",")) {
            String[] split = floatIconLocation.split(",");
            for (String s : split) {
                if (s.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isHomeCoverEnabled(Context context) {
        return getPrefs(context).getBoolean(homeCoverEnabledKey, false);
    }

    public static void openPromotionApp(Context context,String location,String info) {
        String packageName = getPackageName(context);
        String downloadUrl = getDownloadUrl(context);
        boolean flag = false;
        // 推广应用是否已安装并启用
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getApplicationInfo throws when the package is not installed; that lands in the catch
            // below, which opens the download url instead.
            ApplicationInfo applicationInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            //判断app是否启用，启用则打开app
            if (applicationInfo.enabled) {
                flag = true;
                context.startActivity(context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName));
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }

        // flag is true once the enabled-app branch was taken and false whenever the download url
        // path was used.
        logPromotionTap(context,location,info, "app", flag);
    }

    public static void logPromotionShow(Context context, String location, String locationInfo) {
        String flag = getFlag(context);
        // The url field carries only the last path segment of the matching image: a float icon
        // image ending in /icon.png logs "icon.png", and locations other than float_icon and
        // home_popup log an empty string.
        EventUtils.trackEvent(context, "promotion_show",
                "location_type", location,
                "url", "float_icon".equalsIgnoreCase(location) ? Uri.parse(getFloatIconImg(context)).getLastPathSegment() :
                        ("home_popup".equalsIgnoreCase(location) ? Uri.parse(getHomePopupImg(context)).getLastPathSegment() : ""),
                "flag",flag,
                "location_info",locationInfo);
    }

    public static void logPromotionTap(Context context,String location, String locationInfo,String type,boolean flag) {
        String name = getFlag(context);
        // Only "app" taps carry app_enabled, which is the launch result passed in as flag; the
        // stored flag string is sent separately under "flag".
        if ("app".equalsIgnoreCase(type)) {
            EventUtils.trackEvent(context, "promotion_tap",
                    "location_type", location,
                    "app_enabled", flag,
                    "flag", name,
                    "promotion_type", type,
                    "location_info",locationInfo);
        } else {
            EventUtils.trackEvent(context, "promotion_tap",
                    "location_type", location,
                    "flag", name,
                    "promotion_type", type,
                    "location_info",locationInfo);
        }
    }

    public static void setShowDate(Context context, String value) {
        // Written in its own edit, so savePromotion never overwrites it.
        getPrefs(context).edit().putString(showDateKey, value).apply();
    }

    public static void setHaveShow(Context context, boolean haveShow) {
        getPrefs(context).edit().putBoolean(haveShowKey, haveShow).apply();
    }

}
