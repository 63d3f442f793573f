/*
 * Static helpers: a locale-based GDPR check, dp/px conversion, the app's own package name, and
 * typed reads of manifest meta-data. The package and meta-data lookups catch exceptions from the
 * package query and fall back to a fixed value.
 */
package com.priletec.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {

    /**
     * Looks only at Locale.getDefault().toString(), which is language_COUNTRY with an optional
     * _variant, compared ignoring case. Listed pairs return true, as does en_GB. zh_CN and every
     * unlisted locale return false. Entries without a country, such as "bg", "lt" or "mt",
     * match only a language-only locale.
     */
    public static boolean checkGDPRCountry() {
        // Example: a device set to German in Germany gives "de_DE", which matches; "de_CH" matches
        // no branch, reaches the final en_gb check and returns false.
        String userLanguage = Locale.getDefault().toString();
        if (userLanguage.equalsIgnoreCase("zh_cn")) {
            return false;
        } else if (userLanguage.equalsIgnoreCase("de_at")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("nl_be")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("fr_be")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("bg")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("hr_hr")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("cy_cy")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("cs_cz")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("da_dk")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("et_ee")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("fi_fi")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("fr_fr")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("de_de")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("el_gr")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("hu_hu")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("en_ie")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("it_it")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("lv_lv")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("lt")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("de_lu")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("de_lu_euro")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("fr_lu")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("mt")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("nl_nl")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("pl_pl")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("pt_pt")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("ro_ro")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("sk_sk")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("sl_si")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("es_es")) {
            return true;
        } else if (userLanguage.equalsIgnoreCase("sv_se")) {
            return true;
        } else {
            return userLanguage.equalsIgnoreCase("en_gb");
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest value for non-negative results. At
     * density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Looks up the package info of the context's own package and returns its name; any failure
     * yields an empty string. synchronized locks on the AppUtils class, so concurrent calls run
     * one at a time.
     */
    public synchronized static String getPackageName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same rounding in reverse: 100px at density 2.75 is 36.36, and adding 0.5 then truncating
     * gives 36dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * A present key returns its value and an absent key returns false. When the lookup throws, for
     * example because the app declares no meta-data and metaData is null, the result is true.
     */
    public static boolean readValueFromManifestForBool(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getBoolean(
                    key, false);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * A missing key and any failure both give 0, so a stored 0 cannot be told apart from no entry.
     */
    public static int readValueFromManifestForInt(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(
                    key, 0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A null context or an empty key returns "" without any lookup. For "om_banner_id" the first
     * two characters are dropped, so "ab123" returns "123". If that entry is missing or shorter
     * than two characters, the exception is caught and "" is returned. For other keys, a missing
     * entry comes back as null from getString, so the result can be null.
     */
    public static String readValueFromManifestToString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key))
            return "";
        String result = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (null == packageManager) {
                return result;
            }
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                if (key.equals("om_banner_id")) {
                    result = appInfo.metaData.getString(key).substring(2);
                } else {
                    result = appInfo.metaData.getString(key);
                }

            }
        } catch (Exception e) {
        }
        return result;

    }


}
