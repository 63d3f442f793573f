/*
 * Static helpers that the rest of the app calls for toasts, intents that open other apps, store
 * pages and the drawing screen, device and storage queries, digests, file copying and purchase
 * tracking. Three mutable static fields are shared across callers: one reusable toast, a source
 * tag and the time of the last accepted click. Most helpers that need a Context, but are not given
 * one, obtain it through getApplication(), which tries the application singleton first and
 * reflection second. Entitlement checks read AppPrefs flags and the stored user property bean.
 * Failures are mostly caught and logged, so callers get an empty string, false, or no effect.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class AppUtils {

    /**
     * Shared by every showShortToast and showLongToast overload: it is created once and then only
     * has its text replaced, so a new message overwrites the one on screen instead of queuing a
     * second toast.
     */
    public static Toast currentToast;

    /**
     * Written by setSourceTag and read by getSourceTag; it stays null until the first set.
     */
    public static String sourceTag;

    /**
     * Time of the last click accepted by isFastRepeatClick, in epoch milliseconds; it starts at 0,
     * so the first click is always accepted.
     */
    public static long lastClickTime;

    /**
     * True only when the new-user flag is set and the stored type is 2 or 3; a set flag with any
     * other type, or type 2 or 3 without the flag, both give false.
     */
    public static boolean hasActiveSubscription() {
        boolean isNewUser = AppPrefs.isNewUser220();
        boolean hasSubscription = AppPrefs.getNewUser220Type() == 2 || AppPrefs.getNewUser220Type() == 3;
        return isNewUser && hasSubscription;
    }

    /**
     * Falls back to "abt_tool_1" only when no property bean is stored; a stored bean whose segment
     * is null still returns null.
     */
    public static String getAbtSegment() {
        String defaultSegment = "abt_tool_1";
        UserPropertyBean propertyBean = GreenDaoUtils.queryUserPropertyBean();
        if (propertyBean != null) {
            return propertyBean.getAbt_segment();
        } else {
            return defaultSegment;
        }
    }

    /**
     * A fresh Random is made on each call; the result lies in 0..max-1, and Random.nextInt throws
     * IllegalArgumentException when max is zero or negative.
     */
    public static int randomInt(int max) {
        return new Random().nextInt(max);
    }

    /**
     * Case-insensitive, so a segment of "ABT_TOOL_1" also matches; a null segment from
     * getAbtSegment gives false.
     */
    public static boolean isBrushTeachingTagAbtTool() {
        return "abt_tool_1".equalsIgnoreCase(getAbtSegment());
    }

    /**
     * Hashes the first signing certificate with SHA-1 and writes each byte as two uppercase hex
     * digits followed by a colon, so the bytes 0x0A,0xFF become "0A:FF:". Any failure is logged
     * and yields "".
     */
    public static String getSignatureSha1(Context context) {
        try {
            Signature[] sign = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] bytes = sign[0].toByteArray();
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            byte[] digest = sha.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte into 0..255; without it, -1 would print
                // as "ffffffff" instead of "ff".
                String hex = Integer.toHexString(b & 0xFF);
                String upper = hex.toUpperCase(Locale.US);
                // Pads single-digit values, e.g. 0x05 gives "5", which becomes "05".
                if (upper.length() == 1) {
                    sb.append("0");
                }
                sb.append(upper).append(":");
            }
            return sb.toString();
        } catch (Exception e) {
            AppLog.logMessage("TAG==signature", e.getMessage());
            return "";
        }
    }

    /**
     * Resolves a string resource through the application context, so it needs no Activity; it
     * depends on getApplication() returning non-null.
     */
    public static String getAppString(@StringRes int id) {
        return getApplication().getString(id);
    }

    /**
     * Both bounds are inclusive and are parsed as "yyyy-MM-dd HH:mm:ss" in the device's default
     * time zone. For example, with start "2020-01-01 00:00:00" and end "2020-01-01 23:59:59", any
     * moment of that day gives true. An empty bound or an unparsable string gives false.
     */
    public static boolean isInTimeRange(String startTime, String endTime) {
        try {
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                return false;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long nowTime = System.currentTimeMillis();
            long start = Objects.requireNonNull(dateFormat.parse(startTime)).getTime();
            long end = Objects.requireNonNull(dateFormat.parse(endTime)).getTime();
            return nowTime >= start && nowTime <= end;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rejects taps that come less than 800 ms after the last accepted one. With lastClickTime at
     * 1000 and a tap at 1500, the difference is 500, so the result is true and lastClickTime stays
     * at 1000. A tap at 1900 is then accepted and recorded.
     */
    public static boolean isFastRepeatClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A difference of zero or less, as when the clock moves backwards, counts as a new click
        // and resets the reference time.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 检查当前网络是否可用
     *
     * @return true:可用 false:不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager or no active network all leave the result
        // false.
        boolean netResult = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                netResult = networkInfo != null && networkInfo.isAvailable();
            }
        }
        return netResult;
    }

    /**
     * A name that starts with a lower-case "t", such as "t12", marks the image as special;
     * hasSvgFile and getSvgFilePath use that flag to look in a per-image folder first.
     */
    public static boolean isSpecialImg(ImgInfo imgInfo) {
        String picFlag = imgInfo.getName();
        return picFlag.startsWith("t");
    }

    /**
     * Applies the same "t" prefix rule as isSpecialImg, but to the work's SVG file name.
     */
    public static boolean isSpecialWork(UserWork userWork) {
        return userWork.getSvgFileName().startsWith("t");
    }

    /**
     * Reports whether the Wi-Fi radio is enabled, not whether a network is connected.
     */
    public static boolean isWifiOn() {
        WifiManager manager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isWifiEnabled();
    }

    /**
     * A null image gives a fixed fallback name. Otherwise the new-user flag chooses between the
     * numeric id and the name.
     */
    public static String getImgDisplayName(ImgInfo imgInfo) {
        if (imgInfo == null) {
            return "PaintByNumber";
        }
        return AppPrefs.isNewUser220() ? String.valueOf(imgInfo.getId()) : imgInfo.getName();
    }

    /**
     * Mirrors getImgDisplayName for a saved work, choosing between its image id and its SVG file
     * name.
     */
    public static String getWorkDisplayName(UserWork work) {
        return AppPrefs.isNewUser220() ? String.valueOf(work.getImgInfoId()) : work.getSvgFileName();
    }

    public static String pickIdOrName(boolean showId, String name, long id) {
        if (showId) {
            return String.valueOf(id);
        }
        return name;
    }

    public static void installApk(Context context, String fileHome) {
        File file = new File(fileHome);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The intent is resolved before it is started, so when no matching activity exists nothing
     * happens instead of an ActivityNotFoundException. MATCH_DEFAULT_ONLY limits the match to
     * activities that declare CATEGORY_DEFAULT. An empty type sets only the data, and an empty
     * package leaves any app free to handle it.
     */
    public static void openUriWithPackage(@NonNull Context context, String packageName, String uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(uri);
        if (TextUtils.isEmpty(type)) {
            intent.setData(data);
        } else {
            intent.setDataAndType(data, type);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                AppLog.logMessage("TAG==", e.getMessage());
            }
        }
    }

    /**
     * Launches the named app if it is installed and enabled; otherwise, or when no package is
     * given, it opens the URL. A package that is not installed makes getApplicationInfo throw, and
     * the catch below swallows the error, so nothing opens in that case.
     */
    public static void openAppOrUrl(Context context, String packageName, String url) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (TextUtils.isEmpty(packageName)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else if (context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0).enabled) {
                // getLaunchIntentForPackage returns null for an app without a launcher activity;
                // the following setFlags then throws, and that exception is also swallowed.
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * URLs with the "snssdk1128" prefix go through openUriWithPackage, pinned to packageName when
     * that app is installed and enabled. Every other URL is opened with a plain VIEW intent.
     */
    public static void openUrlOrApp(@NonNull Context context, String packageName, String url) {
        if (url.startsWith("snssdk1128")) {
            String pkg = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                // A disabled app leaves pkg null, so openUriWithPackage does not restrict the
                // intent to a package.
                pkg = info.enabled ? packageName : null;
            } catch (Exception e) {
                // Reached when the package lookup throws. The toast is shown, but the URI is still
                // tried afterwards with no package set.
                AppUtils.showShortToast("没有安装应用");
                AppLog.logMessage("TAG==", e.getMessage());
            }
            AppUtils.openUriWithPackage(context, pkg, url, "");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                AppLog.logMessage("TAG==url", e.getMessage());
            }
        }
    }

    /**
     * The event is tracked before the launch, so it is recorded even when starting the activity
     * fails. The key is appended to an already URL-encoded query. The return value tells the
     * caller whether an activity was started.
     */
    public static boolean joinQqGroup(Context context, String key, int reason) {
        try {
            EventUtils.trackEvent(context, "QQGroup", "reason", reason);
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            showShortToast("未安装qq或安装的版本不支持");
            return false;
        }
    }

    public static void scrollToTop(RecyclerView recyclerView) {
        // A null list is ignored; smoothScrollToPosition animates instead of jumping.
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Creates the shared toast on first use and then only swaps its text. With no Application
     * available, it returns without showing anything.
     */
    @SuppressLint("ShowToast")
    public static void showShortToast(@StringRes int resId) {
        try {
            if (currentToast == null) {
                if (getApplication() == null) {
                    return;
                }
                currentToast = Toast.makeText(getApplication(), resId, Toast.LENGTH_SHORT);
            }
            currentToast.setText(resId);
            currentToast.show();
        } catch (Exception e) {
            // When show fails on a thread without a Looper, the toast is shown from the main
            // thread instead, so the calling thread returns at once.
            if (Looper.myLooper() == null) {
                new Handler(Looper.getMainLooper()).post(() -> showShortToast(resId));
                return;
            }
            Looper.prepare();
            // Repeats the create-or-reuse steps of the try block for the retry.
            if (currentToast == null) {
                if (getApplication() == null) {
                    return;
                }
                currentToast = Toast.makeText(getApplication(), resId, Toast.LENGTH_SHORT);
            }
            currentToast.setText(resId);
            currentToast.show();
            Looper.loop();
        }
    }

    /**
     * String overload with the same reuse and fallback steps as the resource-id version above.
     */
    @SuppressLint("ShowToast")
    public static void showShortToast(String msg) {
        try {
            if (currentToast == null) {
                if (getApplication() == null) {
                    return;
                }
                currentToast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
            }
            currentToast.setText(msg);
            currentToast.show();
        } catch (Exception e) {
            // When show fails on a thread without a Looper, the toast is shown from the main
            // thread instead, so the calling thread returns at once.
            if (Looper.myLooper() == null) {
                // Posting the same call to the main looper means the retry runs on a thread that
                // has a Looper.
                new Handler(Looper.getMainLooper()).post(() -> showShortToast(msg));
                return;
            }
            Looper.prepare();
            if (currentToast == null) {
                if (getApplication() == null) {
                    return;
                }
                currentToast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
            }
            currentToast.setText(msg);
            currentToast.show();
            Looper.loop();
        }
    }

    /**
     * Creates the shared toast with LENGTH_LONG only if none exists yet. An existing toast keeps
     * the duration it was made with, because only its text is changed here.
     */
    @SuppressLint("ShowToast")
    public static void showLongToast(@StringRes int resId) {
        if (currentToast == null) {
            if (getApplication() == null) {
                return;
            }
            currentToast = Toast.makeText(getApplication(), resId, Toast.LENGTH_LONG);
        }
        currentToast.setText(resId);
        currentToast.show();
    }

    /**
     * String form of showLongToast; the duration follows the same rule as in the resource-id
     * version.
     */
    @SuppressLint("ShowToast")
    public static void showLongToast(String msg) {
        if (currentToast == null) {
            if (getApplication() == null) {
                return;
            }
            currentToast = Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG);
        }
        currentToast.setText(msg);
        currentToast.show();
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's bytes in the platform default
     * charset. Empty or null input returns "", and so does a missing MD5 provider.
     */
    public static String md5Hex(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //计算data的MD5值。
            byte[] resByteArray = digest.digest(data.getBytes());
            StringBuilder md5Code = new StringBuilder();
            //单个字节的十六进制不足两位时，前面补上一个0。
            for (byte byteCode : resByteArray) {
                String tempCode = Integer.toHexString(0xff & byteCode);
                if (tempCode.length() == 1) {
                    tempCode = "0" + tempCode;
                }
                md5Code.append(tempCode);
            }
            return md5Code.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Counts an app as installed only if it exists and is enabled. An empty name, a missing
     * package or any lookup error gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (Exception e) {
            AppLog.logMessage("TAG==", e.getMessage());
        }
        return false;
    }

    /**
     * The store page shown is always this app's own package. packageName only selects which store
     * app handles the intent, and is not checked for being installed, unlike in rateApp.
     */
    public static void openMarket(Context context, String packageName) {
        try {
            final String marketUri = "market://details?id=";
            final String uri = marketUri + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri appUri = Uri.parse(uri);
            intent.setPackage(packageName);
            intent.setData(appUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logMessage("TAG==rate", e.getMessage());
        }
    }

    /**
     * A null, finishing or destroyed activity counts as dead; callers use this before touching UI.
     */
    public static boolean isActivityDead(AppCompatActivity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Sends a per-item Adjust revenue event when the item name maps to a token, with test item
     * names mapped to the same tokens as live ones. It always sends the total-revenue event, even
     * for unmapped items. It then publishes the stored total spend as a user property.
     */
    public static void trackPurchase(Context context, PurchaseBean bean) {
        if (bean == null) {
            return;
        }
        String adjustEventId = "";
        switch (bean.getPurchaseItemName()) {
            case "hint_10":
            case "test_hint_10":
                adjustEventId = "ADJUST_TOKEN_HINT_10";
                break;
            case "noAd":
            case "test_noad":
                adjustEventId = "ADJUST_TOKEN_NO_AD";
                break;
            case "hint_80_noAd":
            case "test_hint_80_noAd":
                adjustEventId = "ADJUST_TOKEN_HINT_80_NO_AD";
                break;
            case "hint_200_noAd":
                adjustEventId = "ADJUST_TOKEN_HINT_200_NO_AD";
                break;
            case "hint_500_noAd":
                adjustEventId = "ADJUST_TOKEN_HINT_500_NO_AD";
                break;
            case "skin":
                adjustEventId = "ADJUST_TOKEN_SKIN";
                break;
            case "test_first_purchase":
            case "first_purchase":
                adjustEventId = "ADJUST_TOKEN_FIRST_PURCHASE";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(adjustEventId)) {
            AdjustEvent itemEvent = new AdjustEvent(adjustEventId);
            // Revenue is always reported in CNY with the bean's real price.
            itemEvent.setRevenue(bean.getPurchaseRealPrice(), "CNY");
            Adjust.trackEvent(itemEvent);
        }

        AdjustEvent totalEvent = new AdjustEvent("ADJUST_TOKEN_TOTAL_REVENUE");
        totalEvent.setRevenue(bean.getPurchaseRealPrice(), "CNY");
        Adjust.trackEvent(totalEvent);

        // The stored total is divided by 6.87 and rounded to a whole number; for example, 68.7
        // becomes 10.
        long usd = Math.round(AppPrefs.getUserTotalSpend(context) / 6.87);
        EventUtils.setUserProperties(context, "total_spend", usd);
    }

    /**
     * @return true when the external files dir has no more free space than the required size
     */
    public static boolean isLowStorage(int requiredMb) {
        // A zero or negative requirement is raised to 1 MB, so the check is never against 0 bytes.
        if (requiredMb <= 0) {
            requiredMb = 1;
        }
        long requiredStorage = requiredMb * 1024 * 1024;
        File externalFilesDir = getApplication().getExternalFilesDir(null);
        // When the external files dir is unavailable this returns false, meaning storage is not
        // reported as low.
        return externalFilesDir != null && externalFilesDir.getFreeSpace() <= requiredStorage;
    }

    /**
     * The image id is sent under "svg_path" and the file name under "svg_name". The activity is
     * started without FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity.
     */
    public static void openWorkToolPath(Context context, UserWork userWork, boolean enterWithReward, String from) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", userWork.getImgInfoId());
        intent.putExtra("enter_with_reward", enterWithReward);
        intent.putExtra("svg_name", userWork.getSvgFileName());
        intent.putExtra("pic_flag", from);
        context.startActivity(intent);
    }

    /**
     * Same extras as openWorkToolPath minus "svg_name", for opening from a catalog image instead
     * of a saved work.
     */
    public static void openToolPath(Context context, ImgInfo imgInfo, boolean enterWithReward, String from) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", imgInfo.getId());
        intent.putExtra("enter_with_reward", enterWithReward);
        intent.putExtra("pic_flag", from);
        context.startActivity(intent);
    }

    /**
     * Always sets enter_with_reward to false and adds enter_with_social as true.
     */
    public static void openToolPathWithSocial(Context context, ImgInfo imgInfo, String from) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", imgInfo.getId());
        intent.putExtra("enter_with_reward", false);
        intent.putExtra("enter_with_social", true);
        intent.putExtra("pic_flag", from);
        context.startActivity(intent);
    }

    /**
     * Prefers the app's own singleton; the reflection fallback covers calls made before that
     * instance is set.
     */
    public static Application getApplication() {
        if (PaintByNumberApplication.getInstance() != null) {
            return PaintByNumberApplication.getInstance();
        }
        return getApplicationByReflection();
    }

    /**
     * Calls ActivityThread.currentActivityThread().getApplication() through reflection. Any
     * failure, including a hidden API being blocked, returns null, so callers must handle null.
     */
    public static Application getApplicationByReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            return (Application) app;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the app-specific external Downloads dir only when external storage is mounted and
     * WRITE_EXTERNAL_STORAGE is granted. It falls back to a "sound" folder at the external storage
     * root if that dir is null, and otherwise uses internal files. The path ends with "/" and the
     * folder is created if missing.
     */
    public static String getSoundDir(Context context) {
        String imagePath;
        if (isExternalStorageMounted()
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sound/";
            } else {
                imagePath = dir.getAbsolutePath() + "/sound/";
            }
        } else {
            imagePath = context.getFilesDir().getAbsolutePath() + "/sound/";
        }
        //判断该目录是否存在
        File masterFile = new File(imagePath);
        if (!masterFile.exists()) {
            masterFile.mkdirs();
        }
        return imagePath;
    }

    public static boolean isExternalStorageMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads an asset line by line and joins the lines without separators, so "a\nb" becomes "ab".
     * On error it logs and returns whatever was read so far, possibly "".
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        InputStreamReader reader = null;
        try {
            AssetManager assetManager = context.getAssets();
            reader = new InputStreamReader(assetManager.open(fileName));
            bf = new BufferedReader(reader);
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            AppLog.logMessage("TAG==getJson", e.getMessage());
        } finally {
            AppUtils.closeQuietly(reader);
            AppUtils.closeQuietly(bf);
        }
        return stringBuilder.toString();
    }

    public static void setSourceTag(String sourceTag) {
        AppUtils.sourceTag = sourceTag;
    }

    /**
     * Null is ignored and close errors are only printed, so this can run from finally blocks
     * without masking another exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies through a 1 KB buffer and overwrites any existing target. Errors are printed, not
     * thrown, so a caller cannot tell a failed or partial copy from a full one.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        OutputStream out = null;
        InputStream is = null;
        try {
            is = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];

            int length;
            while ((length = is.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * audios is a comma-separated list of file names, each appended to audioDomain. An index past
     * the end picks the last entry; for example, "a.mp3,b.mp3" with index 5 gives domain +
     * "b.mp3". A single entry ignores the index. Either field empty gives "".
     */
    public static String getAudioUrl(ImgInfo imgInfo, int index) {
        String audios = imgInfo.getAudios();
        String audioDomain = imgInfo.getAudioDomain();
        if (TextUtils.isEmpty(audios) || TextUtils.isEmpty(audioDomain)) {
            return "";
        }
        if (audios.contains(",")) {
            String[] split = audios.split(",");
            if (index >= split.length) {
                index = split.length - 1;
            }
            return audioDomain + split[index];
        }
        return audioDomain + audios;
    }

    public static String getCompleteImageUrl(String name) {
        // Appends "_ok.jpg" to the name under a fixed base URL, so "t12" ends in "t12_ok.jpg".
        return "http://resources.example/resource/paintly/complete/" + name + "_ok.jpg";
    }

    public static String getSourceTag() {
        return sourceTag;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to nearest:
     * 10 dp at density 2.75 is 27.5 + 0.5 = 28 px. A null context returns 1.
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return 1;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Like dpToPx but uses scaledDensity, so the user's font scale is included; a null context is
     * not guarded here.
     */
    public static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Returns the device IMEI, or an empty string on failure.
     *
     * @param context Need {@link Manifest.permission#READ_PHONE_STATE} to access imei
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        // A denied permission, a missing TelephonyManager or any other failure is logged and gives
        // "".
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            AppLog.logMessage("TAG==IMEI", e.getMessage());
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // When ANDROID_ID is empty, the Wi-Fi MAC with its colons removed is used instead, so
            // "aa:bb:cc" becomes "aabbcc". Any exception returns the value held so far.
            if (TextUtils.isEmpty(androidId)) {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (manager != null) {
                    String mac = manager.getConnectionInfo().getMacAddress();
                    androidId = mac.replace(":", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * A null context returns 1 instead of throwing; getScreenHeight has no such guard.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 1;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the country code of the configuration's primary locale, which can be an empty string
     * when the locale has no country.
     */
    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static void rateApp(Context context) {
        try {
            String packageName = ChannelUtils.getChannelStorePackage(context);
            final String marketUri = "market://details?id=";
            final String uri = marketUri + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri appUri = Uri.parse(uri);
            if (isAppInstalled(context, packageName)) {
                intent.setPackage(packageName);
            }
            intent.setData(appUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logMessage("TAG==rate", e.getMessage());
        }
    }

    /**
     * Logs the token before sending, so every tracked event also appears in the app log.
     */
    public static void trackAdjustEvent(String event) {
        AppLog.logMessage("TAG==think==adjust", event);
        Adjust.trackEvent(new AdjustEvent(event));
    }

    /**
     * Same directory choice and creation as getSoundDir, but for "VersionPath" and without the
     * write-permission check.
     */
    public static String getVersionPathDir(Context context) {
        String imagePath;
        if (isExternalStorageMounted()) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VersionPath/";
            } else {
                imagePath = dir.getAbsolutePath() + "/VersionPath/";
            }
        } else {
            imagePath = context.getFilesDir().getAbsolutePath() + "/VersionPath/";
        }
        //判断该目录是否存在
        File masterFile = new File(imagePath);
        if (!masterFile.exists()) {
            masterFile.mkdirs();
        }
        return imagePath;
    }

    /**
     * Returns half of the headroom between the heap ceiling and the heap size already reserved, in
     * MB. For example, maxMemory 256 MB and totalMemory 100 MB give (256 - 100) / 2 = 78.
     */
    public static int getAvailableHeapMb() {
        Runtime runtime = Runtime.getRuntime();
        int maxM = (int) (runtime.maxMemory() / 1024 / 1024);
        int availableM = maxM - (int) (runtime.totalMemory() / 1024 / 1024);
        return (int) (availableM / 2.0f);
    }

    /**
     * Special works may be stored as filesDir/<name>/<name>.svg. That path is checked first and
     * the flat filesDir/<name>.svg second, so "t12" tries t12/t12.svg, then t12.svg.
     */
    public static boolean hasSvgFile(String svgName, boolean isSpecial) {
        if (isSpecial) {
            File file = new File(getApplication().getFilesDir() + "/" + svgName + "/" + svgName + ".svg");
            if (file.exists()) {
                return true;
            }
        }

        File file = new File(getApplication().getFilesDir() + "/" + svgName + ".svg");
        return file.exists();
    }

    /**
     * Follows the same lookup order as hasSvgFile, but always returns the flat path when the
     * folder copy is missing, whether or not that file exists.
     */
    public static String getSvgFilePath(String svgName, boolean isSpecial) {
        if (isSpecial) {
            File file = new File(getApplication().getFilesDir() + "/" + svgName + "/" + svgName + ".svg");
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }

        return new File(getApplication().getFilesDir() + "/" + svgName + ".svg").getAbsolutePath();
    }

    /**
     * Same URI choice as installApk: a FileProvider content URI from API 24 on and a file URI
     * below that, with the package name as the authority.
     */
    public static Uri getFileUri(Context context, File path) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName(), path);
        } else {
            fileUri = Uri.fromFile(path);
        }
        return fileUri;
    }

    /**
     * Returns only the new-user flag, without the subscription-type check that
     * hasActiveSubscription adds.
     */
    public static boolean isPaidUser() {
        return AppPrefs.isNewUser220();
    }

    public static boolean isDisabled(Context context) {
        return false;
    }

    /**
     * Builds a fresh Gson that serializes values of the raw List type through ListTypeAdapter,
     * which is given defaultGson.
     */
    public static Gson createGson(Gson defaultGson) {
        return new GsonBuilder().registerTypeAdapter(TypeToken.get(List.class).getType(),
                new ListTypeAdapter(defaultGson)).create();
    }
}
