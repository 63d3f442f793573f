/*
 * Builds event properties as JSONObjects and sends them through trackEvent, which also logs each
 * event. The builders fill in the picture or work fields, then add the shared static context
 * (page, click position, store source). That context must therefore be set before an event is
 * built, and it persists until overwritten. Every value goes in through put, which stores null as
 * JSONObject.NULL and never throws.
 */
package com.obtetro.coloringbynumber.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.priletec.analytics.Analytics;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

/**
 * The app's analytics: events and user properties go to ThinkingData through Analytics, and each
 * user property is also attached to crash reports. Adjust revenue is reported by
 * AppUtils.trackPurchase.
 *
 * The static fields hold where the user is and what they picked, and go with every purchase
 * event: callers set them before opening the store.
 */
public class EventUtils {

    public enum ClickPosition {
        TEMPLATE,
        USER_WORK
    }

    /**
     * Where the store was opened from.
     */
    public enum PurchaseSource {
        BANNER,
        PIC,
        STORE,
        THEME,
        THEME_WINDOW
    }

    /**
     * Read by picture, reward-play and store events; keeps its last value until changed.
     */
    public static String currentPage;
    public static PurchaseSource purchaseSource;
    /**
     * Name of the picture the store was opened for.
     */
    public static String picId;
    public static String bannerId;
    /**
     * Where the picture or work tapped last was, sent with the tap's properties.
     */
    public static ClickPosition clickPosition;

    // region events

    public static void trackEvent(Context context, String event, JSONObject properties) {
        AppLog.logMessage("EventUtils", event + " " + properties);
        Analytics.instance().logThinkingDataEvent(event, properties);
    }

    /**
     * The arguments after the event name are property names, each followed by its value, for
     * example trackEvent(context, "tap", "location", "home", "count", 3).
     */
    public static void trackEvent(Context context, String event, Object... keyValues) {
        // With no pairs, properties stays null and the event goes out without properties.
        JSONObject properties = null;
        if (keyValues.length > 0) {
            properties = new JSONObject();
            // The i + 1 < length test stops before a trailing key with no value, so ("a", 1, "b")
            // sends only a=1. Keys pass through String.valueOf, so a null key becomes "null".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                put(properties, String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        trackEvent(context, event, properties);
    }

    public static JSONObject buildPicProperties(ImgInfo imgInfo) {
        JSONObject properties = new JSONObject();
        // A null imgInfo still yields page and click_position, so the event keeps its context.
        if (imgInfo != null) {
            put(properties, "pic_id", imgInfo.getId());
            put(properties, "pic_name", imgInfo.getName());
            put(properties, "type_id", imgInfo.getTypeId());
            put(properties, "sale_type", imgInfo.getSaleType());
        }
        // page is added even when currentPage is null, as a JSON null.
        put(properties, "page", currentPage);
        putClickPosition(properties);
        return properties;
    }

    /**
     * @param finished whether the work was picked from the finished works
     */
    public static JSONObject buildWorkProperties(UserWork userWork, boolean finished) {
        JSONObject properties = new JSONObject();
        if (userWork != null) {
            put(properties, "pic_id", userWork.getImgInfoId());
            put(properties, "pic_name", userWork.getSvgFileName());
            put(properties, "progress", userWork.getPaintProgress());
        }
        // finished is added even for a null work.
        put(properties, "finished", finished);
        putClickPosition(properties);
        return properties;
    }

    /**
     * The position stays for later picture and work events until the next tap records another.
     */
    public static void recordClickedItem(ImgInfo imgInfo, ClickPosition position) {
        clickPosition = position;
    }

    public static void recordClickedItem(UserWork userWork, ClickPosition position) {
        clickPosition = position;
    }

    public static void trackCommunityDoPaint(Activity activity, ImgInfo imgInfo) {
        trackEvent(activity, "community_do_paint", buildPicProperties(imgInfo));
    }

    public static void trackVoiceButtonClick(Context context, ImgInfo imgInfo, int voiceIndex, String location) {
        JSONObject properties = buildPicProperties(imgInfo);
        put(properties, "voice_index", voiceIndex);
        put(properties, "location", location);
        trackEvent(context, "tap_voice", properties);
    }

    // endregion

    // region ads

    /**
     * The user asked for a reward video at the given place.
     */
    public static void trackRewardTrigger(Context context, String position) {
        trackEvent(context, "reward_trigger", "position", position);
    }

    /**
     * A reward video started playing.
     */
    public static void trackRewardPlay(Context context) {
        trackEvent(context, "reward_play", "page", currentPage);
    }

    /**
     * A reward video ended, watched or closed.
     */
    public static void trackRewardImpression(Context context, String position) {
        trackEvent(context, "reward_impression", "position", position);
    }

    /**
     * A reward video was watched to the end and its reward given.
     */
    public static void trackRewardCallback(Context context, String position) {
        trackEvent(context, "reward_callback", "position", position);
    }

    public static void trackInterstitialTrigger(Context context, String position) {
        trackEvent(context, "interstitial_trigger", "position", position);
    }

    // endregion

    /**
     * A store event for the given item, with where the store was opened from.
     */
    public static void trackPurchase(Context context, String event, PurchaseBean bean) {
        JSONObject properties = new JSONObject();
        if (bean != null) {
            put(properties, "sku", bean.getPurchaseSku());
            put(properties, "item", bean.getPurchaseItemName());
            put(properties, "price", bean.getPurchaseRealPrice());
        }
        if (purchaseSource != null) {
            // The enum name is lower-cased, so THEME_WINDOW is sent as theme_window.
            put(properties, "source", purchaseSource.name().toLowerCase());
        }
        // These three go out even when unset, as JSON nulls. A picId from an earlier store visit
        // is sent until it is replaced.
        put(properties, "pic_id", picId);
        put(properties, "banner_id", bannerId);
        put(properties, "page", currentPage);
        trackEvent(context, event, properties);
    }

    public static void setUserProperties(Context context, String key, Object value) {
        JSONObject properties = new JSONObject();
        put(properties, key, value);
        // The property goes to analytics even with an empty key. Only the crash-report copy needs
        // a context and a non-empty key, and it stores the value as text, so null becomes "null".
        Analytics.instance().setThinkingDataUserProperty(properties);
        if (context != null && !TextUtils.isEmpty(key)) {
            CrashReport.putUserData(context, key, String.valueOf(value));
        }
    }

    private static void putClickPosition(JSONObject properties) {
        if (clickPosition != null) {
            // Sends template or user_work.
            put(properties, "click_position", clickPosition.name().toLowerCase());
        }
    }

    private static void put(JSONObject properties, String key, Object value) {
        try {
            // Android's JSONObject rejects a non-finite number such as NaN with JSONException; it
            // is logged and that key is left out.
            properties.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            AppLog.logMessage("EventUtils", key + " " + e.getMessage());
        }
    }
}
