/*
 * Reads the build's distribution channel from the manifest meta-data key CHANNEL and answers
 * questions about it: which channel this build belongs to, which app-store package goes with a
 * channel, and which of those store apps are installed. channelStores maps channel names to store
 * packages, and every store lookup goes through it, so a name missing from the map resolves to an
 * empty string. Channel comparisons ignore case, but map lookups are case-sensitive.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.LinkedHashMap;

public class ChannelUtils {

    /**
     * Insertion order sets the order in which getFirstInstalledStoreName checks stores: vivo
     * first, xiaomi last. The map is public and mutable, and entries added later are seen by every
     * lookup.
     */
    public static LinkedHashMap<String, String> channelStores = new LinkedHashMap<>();

    static {
        channelStores.put("vivo", "com.bbk.appstore");
        channelStores.put("yingyongbao", "com.tencent.android.qqdownloader");
        channelStores.put("oppo", "com.oppo.market");
        channelStores.put("huawei", "com.huawei.appmarket");
        channelStores.put("xiaomi", "com.xiaomi.market");
    }

    /**
     * Each isXxxChannel check reads the manifest meta-data again on every call.
     */
    public static boolean isVivoChannel(Context context) {
        String channel = getChannelName(context);
        return "vivo".equalsIgnoreCase(channel);
    }

    public static boolean isSanxingChannel(Context context) {
        String channel = getChannelName(context);
        return "sanxing".equalsIgnoreCase(channel);
    }
    public static boolean isHuaweiChannel(Context context) {
        String channel = getChannelName(context);
        return "huawei".equalsIgnoreCase(channel);
    }

    public static boolean isToufangChannel(Context context) {
        String channel = getChannelName(context);
        return "toufang".equalsIgnoreCase(channel);
    }

    public static boolean isTaptapChannel(Context context) {
        String channel = getChannelName(context);
        return "taptap".equalsIgnoreCase(channel);
    }

    /**
     * Takes channel names, not package names, each mapped through getStorePackage. For example,
     * "vivo,oppo" checks com.bbk.appstore, then com.oppo.market, and returns true at the first one
     * installed. Names are not trimmed, so in "vivo, oppo" the entry " oppo" maps to an empty
     * string. A null or empty argument returns false.
     */
    public static boolean isAnyPackageInstalled(Context context, String packageNames) {
        if (!TextUtils.isEmpty(packageNames)) {
            if (packageNames.contains(",")) {
                String splitPackage[] = packageNames.split(",");
                for (String packageName : splitPackage) {
                    boolean isInstalled = AppUtils.isAppInstalled(context, getStorePackage(packageName));
                    if (isInstalled) {
                        return true;
                    }
                }
            } else {
                boolean isInstalled = AppUtils.isAppInstalled(context, getStorePackage(packageNames));
                return isInstalled;
            }
        }
        return false;
    }

    public static boolean isDouyinChannel(Context context) {
        String channel = getChannelName(context);
        return "douyin".equalsIgnoreCase(channel);
    }

    /**
     * True for every channel other than these three, including an empty or null channel name.
     */
    public static boolean isOtherChannel(Context context) {
        String channel = getChannelName(context);
        return !"douyin".equalsIgnoreCase(channel) && !"kuaishou".equalsIgnoreCase(channel) && !"qudao_233".equalsIgnoreCase(channel);
    }

    /**
     * For huawei, sanxing and vivo the result is the negation of that channel's AppPrefs flag.
     * Every other channel returns false.
     */
    public static boolean isChannelRestricted(Context context) {
        String channel = getChannelName(context);
        boolean isRestricted = false;
        if ("huawei".equalsIgnoreCase(channel)) {
            isRestricted = isHuaweiRestricted(context);
            return !isRestricted;
        } else if ("sanxing".equalsIgnoreCase(channel)) {
            isRestricted = isSanxingRestricted(context);
            return !isRestricted;
        } else if ("vivo".equalsIgnoreCase(channel)) {
            isRestricted = isVivoRestricted(context);
            return !isRestricted;
        } else {
            return isRestricted;
        }
    }

    public static boolean isToufangChannelFlag(Context context) {
        String channel = getChannelName(context);
        return "toufang".equalsIgnoreCase(channel);
    }

    /**
     * Returns "" for a null context or when the package lookup throws. When the meta-data has no
     * CHANNEL string entry, Bundle.getString gives null, so callers can receive null.
     */
    public static String getChannelName(Context context) {
        if (context == null) {
            return "";
        }
        String channel = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo;
            if (packageManager != null) {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    channel = applicationInfo.metaData.getString("CHANNEL");
                }
            }
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * Walks channelStores in insertion order and returns the first store package that is
     * installed, or "" when none is.
     */
    public static String getFirstInstalledStoreName(Context context) {
        for (String key : channelStores.keySet()) {
            if (channelStores.containsKey(key)) {
                String tempValue = channelStores.get(key);
                if (!TextUtils.isEmpty(tempValue)) {
                    boolean isInstalled = AppUtils.isAppInstalled(context, tempValue);
                    if (isInstalled) {
                        return tempValue;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Works like isAnyPackageInstalled but returns the mapped package. For example,
     * "huawei,xiaomi" with only the Xiaomi store installed gives com.xiaomi.market; with no match
     * the result is "".
     */
    public static String getFirstInstalledPackage(Context context, String packageNames) {
        if (!TextUtils.isEmpty(packageNames)) {
            if (packageNames.contains(",")) {
                String splitPackage[] = packageNames.split(",");
                for (String packageName : splitPackage) {
                    String package_store = getStorePackage(packageName);
                    boolean isInstalled = AppUtils.isAppInstalled(context, package_store);
                    if (isInstalled) {
                        return package_store;
                    }
                }
            } else {
                String package_store = getStorePackage(packageNames);
                boolean isInstalled = AppUtils.isAppInstalled(context, package_store);
                if (isInstalled) {
                    return package_store;
                }
            }
        }
        return "";
    }

    /**
     * For example, channel "oppo" gives com.oppo.market, while "sanxing" has no entry and gives
     * "". A null channel also misses the map and gives "".
     */
    public static String getChannelStorePackage(Context context) {
        String channelName = getChannelName(context);
        if (channelStores.containsKey(channelName)) {
            return channelStores.get(channelName);
        }
        return "";
    }

    /**
     * Case-sensitive: "Vivo" returns "", though the isXxxChannel checks would accept it.
     */
    public static String getStorePackage(String name) {
        if (channelStores.containsKey(name)) {
            return channelStores.get(name);
        }
        return "";
    }

    /**
     * Same lookup as getChannelStorePackage.
     */
    public static String getCurrentStorePackage(Context context) {
        String channelName = getChannelName(context);
        if (channelStores.containsKey(channelName)) {
            return channelStores.get(channelName);
        }
        return "";
    }

    /**
     * Each of these three returns the AppPrefs flag for its channel; isChannelRestricted inverts
     * the result.
     */
    public static boolean isHuaweiRestricted(Context context) {

        return AppPrefs.isConfigFlag(context);
    }

    public static boolean isSanxingRestricted(Context context) {

        return AppPrefs.isSanxingAdConfig(context);
    }

    public static boolean isVivoRestricted(Context context) {
            return AppPrefs.isDoNotSayConfig(context);
    }
}
