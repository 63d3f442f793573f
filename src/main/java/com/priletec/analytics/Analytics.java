/*
 * Wraps two analytics SDKs behind one lazily created singleton: Adjust for install attribution and
 * event or revenue tracking, and ThinkingData for events and user properties. Each Adjust init
 * path reads the DEBUG_MODEL manifest flag to pick sandbox or production, then either waits for an
 * attribution callback or applies a fixed tracker. In both cases the network name is saved through
 * AnalyticsPrefers and written into ThinkingData user properties, so ThinkingData should be
 * initialized first, or those writes only log an error. Init also registers the instance for
 * activity lifecycle callbacks so Adjust gets resume and pause. Every ThinkingData method checks
 * the shared thinkingAnalyticsSDK field, and the string overloads parse their JSON first.
 */
package com.priletec.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.imei.AdjustImei;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics implements Application.ActivityLifecycleCallbacks {

    /**
     * Tag for every log line in this class; it is an instance field, so the anonymous listeners
     * read it through the enclosing instance.
     */
    public String TAG = "KKAnalytics";

    /**
     * Property keys used by setUserSource and setUserOnceSource when they build the JSON sent to
     * ThinkingData.
     */
    public static final String USER_SOURCE = "kk_user_source";
    public static final String USER_CAMPAIGN = "user_campaign";
    public static final String USER_ONCE_SOURCE = "user_once_source";

    /**
     * Stays null until initThinkingData succeeds; each ThinkingData method below tests it and logs
     * instead of calling when it is null.
     */
    public ThinkingAnalyticsSDK thinkingAnalyticsSDK;

    public static Analytics instance;

    /**
     * Creates the instance on first call and returns the same one afterwards; the private helpers
     * also route through here rather than using this.
     */
    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Returns null for null, empty or unparseable input; parse errors are printed, not thrown, so
     * callers must treat null as "no properties".
     */
    public JSONObject convertJsonStringToJsonObject(String jsonString) {
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }


    /**
     * Adjust relies on these two hooks to know when the app is in the foreground; they fire for
     * every activity once an init method has registered this object.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Returns "" if the lookup throws, for example when the app declares no meta-data, but can
     * return null when meta-data exists and the key is absent.
     */
    public String readValueFromManifestToString(Context appContext, String name) {
        PackageManager packageManager = appContext.getPackageManager();
        ApplicationInfo applicationInfo;
        String value = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Any failure, including a null metaData bundle, yields false, so a missing DEBUG_MODEL entry
     * means production mode.
     */
    public boolean readValueFromManifestForBool(Context appContext, String name) {
        PackageManager packageManager = appContext.getPackageManager();
        ApplicationInfo applicationInfo;
        boolean value = false;
        try {
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getBoolean(name, false);
        } catch (Exception e) {
            // 读取失败时按 false 处理
        }
        return value;
    }

    /**
     * Written with user_setOnce, so only the first network reported is kept as the once-source
     * even if attribution changes later.
     */
    private void setUserOnceSource(String user_source) {
        JSONObject object = new JSONObject();
        try {
            object.put(USER_ONCE_SOURCE, user_source);
            instance().setThinkingDataUserOnceProperty(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The campaign key is left out when campaign is null or empty, which is always the case on the
     * fixed-tracker path.
     */
    private void setUserSource(String user_source, String campaign) {
        JSONObject object = new JSONObject();
        try {
            object.put(USER_SOURCE, user_source);
            if (!TextUtils.isEmpty(campaign))
                object.put(USER_CAMPAIGN, campaign);
            instance().setThinkingDataUserProperty(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Adjust
     */
    public void initAdjust(final Application context, final String appToken, final String overwriteTracker) {
        // 初始化Adjust，设置默认归因标签
        final boolean debug_model = readValueFromManifestForBool(context, "DEBUG_MODEL");
        // DEBUG_MODEL true selects the sandbox environment and, further down, verbose Adjust
        // logging.
        String environment = debug_model ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // With no overwrite tracker, the network comes later from Adjust's attribution callback;
        // otherwise the given tracker becomes the default and is recorded right away with no
        // listener.
        if (TextUtils.isEmpty(overwriteTracker)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // Attributions with an empty network are ignored, so prefs and user properties
                    // change only once a network name is known.
                    if (!TextUtils.isEmpty(attribution.network)) {
                        if (debug_model) {
                            Log.e(TAG, "归因信息: " + attribution.network);
                        }
                        AnalyticsPrefers.setTrackNetwork(context, attribution.network);
                        setUserSource(attribution.network, attribution.campaign);
                        setUserOnceSource(attribution.network);
                    }
                }
            });
        } else {
            config.setDefaultTracker(overwriteTracker);
            AnalyticsPrefers.setTrackNetwork(context, overwriteTracker);
            // Runs synchronously during init, so if ThinkingData is not initialized yet these
            // property writes are dropped with a log line.
            setUserSource(overwriteTracker, null);
            setUserOnceSource(overwriteTracker);
        }

        if (debug_model) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // All config setters must run before this call, since the config is handed to Adjust here.
        Adjust.onCreate(config);

        // Registered after Adjust is created so resume and pause reach an initialized SDK; calling
        // an init method twice registers this object twice.
        context.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one; after 5000 ms it reads the IMEI and then runs the normal init.
     */
    public void initAdjustInChina(final Application context, final String appToken, final String overwriteTracker) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdjustImei.readImei();
                initAdjust(context,appToken,overwriteTracker);
            }
        }, 5000);
    }

    /**
     * Same as the delayed variant but runs immediately and uses the app-secret overload, which
     * sets its own 5.5 second start delay.
     */
    public void initAdjustInChina(Application context, String appToken, long secretId, long info1, long info2,
                                  long info3, long info4, String overwriteTracker) {
        AdjustImei.readImei();
        initAdjust(context, appToken, secretId, info1, info2, info3, info4, overwriteTracker);
    }

    /**
     * 上报自定义事件
     * @param token
     */
    public void logAdjustEvent(String token) {
        // A null or empty token is never sent; it is only logged.
        if (!TextUtils.isEmpty(token))
            Adjust.trackEvent(new AdjustEvent(token));
        else
            Log.e(TAG, "logAdjustEvent: token不能为空" );
    }

    /**
     * 上报带营收的自定义事件
     * @param token
     */
    public void logAdjustRevenueEvent(String token, double revenue, String currency) {
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent event = new AdjustEvent(token);
            // Revenue and currency are passed to Adjust unchanged.
            event.setRevenue(revenue, currency);
            Adjust.trackEvent(event);
        }
        else
            Log.e(TAG, "logAdjustRevenueEvent: token不能为空" );
    }

    /**
     * The ad-revenue source is fixed to "mopub"; a null object is ignored with no log.
     */
    public void logAdjustAdsRevenue(JSONObject jsonObject) {
        if (jsonObject != null) {
            String source = "mopub";
            Adjust.trackAdRevenue(source, jsonObject);
        }
    }

    //*/****************************ThinkingData配置**********************************

    public void initThinkingData(Context context, String appId) {
        // Only the first call with a non-empty appId creates the SDK; later calls and calls with
        // an empty appId both fall to the logging branch.
        if (thinkingAnalyticsSDK == null && !TextUtils.isEmpty(appId)) {
            thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId, "https://analytics.vendor.example/");
            setThinkingDataAutoTrack(thinkingAnalyticsSDK);
        } else
            Log.e(TAG, "请不要重复初始化数数1");
    }

    /**
     * 设置自动收集的事件
     *
     */
    private void setThinkingDataAutoTrack(ThinkingAnalyticsSDK thinkingAnalyticsSDK) {
        if (thinkingAnalyticsSDK != null) {
            // Turns on automatic install, start, end and crash events right after the SDK is
            // created.
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
        } else
            Log.e(TAG, "请先初始化数数");

    }

    /**
     * 设置数数账号ID
     * @param userId account id
     */
    public void setThinkingDataUserID(String userId) {
        // An empty userId is silently skipped; only a missing SDK is logged.
        if (thinkingAnalyticsSDK != null) {
            if (!TextUtils.isEmpty(userId))
                thinkingAnalyticsSDK.login(userId);
        } else
            Log.e(TAG, "请先初始化数数");
    }

    public void setThinkingDataVisitorID(String visitorId) {
        if (thinkingAnalyticsSDK != null) {
            if (!TextUtils.isEmpty(visitorId))
                thinkingAnalyticsSDK.identify(visitorId);
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    public void getGAID(Activity activity,GetIDFAComplete getIDFAComplete) {
        // When the Google ad ID comes back empty, Adjust's own adid is used instead; either value
        // is stored through setUserIDFA and passed to the callback, in opposite orders in the two
        // branches.
        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (!TextUtils.isEmpty(googleAdId)) {
                    AnalyticsPrefers.setUserIDFA(activity, googleAdId);
                    getIDFAComplete.onSucceed(googleAdId);
                } else {
                    getIDFAComplete.onSucceed(Adjust.getAdid());
                    AnalyticsPrefers.setUserIDFA(activity, Adjust.getAdid());
                }

            }
        });
    }

    public interface GetIDFAComplete{
        void onSucceed(String gaid);
    }

    public void setThinkingDataLogout() {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.logout();
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    /**
     * 数数打点
     * @param eventName
     * @param data
     */
    public void logThinkingDataEvent(String eventName, String data) {
        // If data does not parse, the event is still tracked, just without properties.
        logThinkingDataEvent(eventName,convertJsonStringToJsonObject(data));
    }
    public void logThinkingDataEvent(String eventName, JSONObject data) {
        if (thinkingAnalyticsSDK != null) {
            if (data != null)
                thinkingAnalyticsSDK.track(eventName, data);
            else
                thinkingAnalyticsSDK.track(eventName);
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    public void logThinkingDataTimeEvent(String eventName) {
        if (thinkingAnalyticsSDK != null)
            thinkingAnalyticsSDK.timeEvent(eventName);
        else
            Log.e(TAG, "请先初始化数数1");
    }

    /**
     * Returns "" rather than null when ThinkingData is not initialized.
     */
    public String getThinkingDataDistinctId() {
        if (thinkingAnalyticsSDK != null)
            return thinkingAnalyticsSDK.getDistinctId();
        else {
            Log.e(TAG, "获取ThinkingDataDistinctId失败,请先初始化ThinkingData");
            return "";
        }
    }

    /**
     * 设置用户属性
     * @param data JSON string
     */
    public void setThinkingDataUserProperty(String data) {
        // A string that fails to parse reaches user_set as null.
        setThinkingDataUserProperty(convertJsonStringToJsonObject(data));
    }

    public void setThinkingDataUserProperty(JSONObject data) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_set(data);
        } else
            Log.e(TAG, "请先初始化数数");
    }

    public void setThinkingDataUserOnceProperty(JSONObject data) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_setOnce(data);
        } else
            Log.e(TAG, "请先初始化数数");
    }

    public void deleteThinkingDataUser() {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_delete();
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    /**
     * Turns on ThinkingData track logging only when the SDK exists, and otherwise does nothing
     * without logging.
     */
    public void setThinkingDataDebugLog() {
        if (thinkingAnalyticsSDK != null)
            ThinkingAnalyticsSDK.enableTrackLog(true);
    }

    public void setThinkingDataUserAdd(String data) {
        setThinkingDataUserAdd(convertJsonStringToJsonObject(data));
    }

    /**
     * Null data, for example from a string that failed to parse, is skipped without a log.
     */
    public void setThinkingDataUserAdd(JSONObject data) {
        if (thinkingAnalyticsSDK != null) {
            if (data != null)
                thinkingAnalyticsSDK.user_add(data);
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    public void setThinkingDataUserOnce(String data) {
        setThinkingDataUserOnce(convertJsonStringToJsonObject(data));
    }

    public void setThinkingDataUserSuperProperty(String data) {
        setThinkingDataUserSuperProperty(convertJsonStringToJsonObject(data));
    }

    /**
     * Unlike setThinkingDataUserOnceProperty, this overload skips null data instead of passing it
     * on.
     */
    public void setThinkingDataUserOnce(JSONObject data) {
        if (thinkingAnalyticsSDK != null) {
            if (data != null)
                thinkingAnalyticsSDK.user_setOnce(data);
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    public void setThinkingDataUserSuperProperty(JSONObject data) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.setSuperProperties(data);
        } else
            Log.e(TAG, "请先初始化数数");
    }

    public void unSetThinkingDataUserSuperProperty(String key) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.unsetSuperProperty(key);
        } else
            Log.e(TAG, "请先初始化数数1");
    }

    /**
     * 将JSON字符串转换为Bundle，值均转为字符串
     * @param json JSON string
     * @return Bundle
     */
    public Bundle convertJsonToBundle(String json) {
        // Returns null for null or empty input; if parsing fails, the empty Bundle created before
        // parsing is returned. Every value goes through String.valueOf, so {"a":1,"b":true} gives
        // "1" and "true", and nested objects become their JSON text.
        Bundle bundle = null;
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                bundle = new Bundle();
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    bundle.putString(key, String.valueOf(jsonObject.get(key)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * Takes a config the caller built, so environment, tracker and secret are the caller's choice;
     * this only adds the listener and verbose logging. The callback gets the attribution before
     * prefs and user properties are updated.
     */
    public void initAdjustInChina(Application context, AdjustConfig config, AdjustInitCallback adjustInitCallback) {
        final boolean debugModel = readValueFromManifestForBool(context, "DEBUG_MODEL");
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (!TextUtils.isEmpty(attribution.network)) {
                    if (debugModel) {
                        Log.e(TAG, "归因信息: " + attribution.network);
                    }
                    if (adjustInitCallback != null) {
                        adjustInitCallback.onSuccess(attribution);
                    }
                    AnalyticsPrefers.setTrackNetwork(context, attribution.network);
                    setUserSource(attribution.network, attribution.campaign);
                    setUserOnceSource(attribution.network);
                }
            }
        });

        if (debugModel) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        Adjust.onCreate(config);

        context.registerActivityLifecycleCallbacks(this);
    }

    public interface  AdjustInitCallback{
        void onSuccess(AdjustAttribution attribution);
    }

    /**
     * 初始化Adjust，使用App Secret并延迟启动
     */
    public void initAdjust(final Application context, final String appToken, long secretId, long info1, long info2,
                           long info3, long info4, final String overwriteTracker) {

        // 初始化Adjust，设置默认归因标签
        final boolean debug_model = readValueFromManifestForBool(context, "DEBUG_MODEL");
        String environment = debug_model ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // Adjust waits 5.5 seconds before sending, and the app secret is built from the five long
        // values exactly as given.
        config.setDelayStart(5.5);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        // Same tracker branching as the three-argument initAdjust: a listener when no tracker is
        // given, otherwise an immediate write of the fixed tracker.
        if (TextUtils.isEmpty(overwriteTracker)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    if (!TextUtils.isEmpty(attribution.network)) {
                        if (debug_model) {
                            Log.e(TAG, "归因信息: " + attribution.network);
                        }
                        AnalyticsPrefers.setTrackNetwork(context, attribution.network);
                        setUserSource(attribution.network, attribution.campaign);
                        setUserOnceSource(attribution.network);
                    }
                }
            });
        } else {
            config.setDefaultTracker(overwriteTracker);
            AnalyticsPrefers.setTrackNetwork(context, overwriteTracker);
            setUserSource(overwriteTracker, null);
            setUserOnceSource(overwriteTracker);
        }

        if (debug_model) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        Adjust.onCreate(config);

        context.registerActivityLifecycleCallbacks(this);
    }
}
