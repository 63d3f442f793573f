/*
 * Wraps a bidding mediation ad SDK so a host can load and show one full-screen interstitial and
 * one rewarded video, and hear about each ad event. initAds reads ad ids and tracking tokens from
 * manifest metadata, reports init events and preloads both formats; a load waits for the SDK
 * config callback when the config is not loaded yet. Loaded ads sit in mKKBidFvAds and
 * mKKBidRvAds, and two preload flags stop a second request while one is pending or unshown. Inner
 * listener classes turn SDK callbacks into the on* hooks, which notify the state listener, the
 * engine bridge and analytics, and each close starts the next preload.
 */
package com.priletec.ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.priletec.analytics.Analytics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trigger, click and play-failed hooks are public and empty, so a subclass can override them;
 * every other hook also notifies mAdsStateChangeListener when it is set.
 */
public class BaseAdsEvent {

    /**
     * Set when a rewarded load starts and set to null when that ad closes; show and has* treat it
     * as showable only while isReady() is true.
     */
    public TTRewardAd mKKBidRvAds;
    public TTFullVideoAd mKKBidFvAds;
    /**
     * Replaced by initAds and by each has* call, so deferred work (config callback, UI-thread
     * show, reload after close) uses the activity most recently passed in.
     */
    public WeakReference<Activity> mRefAct;
    /**
     * Reset to false when a rewarded ad is shown and set to true by onVideoComplete or a verified
     * reward; read on close to choose between the complete and close events.
     */
    public boolean isCompleteRewardVideo;
    /**
     * Set to true when an interstitial request starts. Cleared on load failure, show, play error
     * and close. While true, new load calls are skipped, so at most one request or unshown ad
     * exists at a time.
     */
    public AtomicBoolean isInterPreload = new AtomicBoolean(false);
    public AtomicBoolean isRvPreload = new AtomicBoolean(false);

    /**
     * Milliseconds since the epoch, stored as a double so onInitAdsEvent can divide the elapsed
     * time into fractional seconds.
     */
    public double starInitAdsTime;
    public String mBannerId;
    public String mInterstitialAdId, mRewardedAdId, mKKBidAppKey, mKKBidBannerId, mKKBidSplashId, mKKBidStartSplashId;

    public String interstitialAdjustToken, rewardVideoAdjustToken, splashAdjustToken, bannerAdjustToken, remainAdjustToken, nativeAdjustToken,
            firstAdjustToken;

    public AdsStateChangeListener mAdsStateChangeListener;
    /**
     * One shared callback instance, registered by either realLoad method while the SDK config is
     * still loading; it then loads both formats, and the preload flags stop duplicates if both
     * methods registered it.
     */
    public TTSettingConfigCallback mSettingConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {

            log("load ad 在config 回调中加载广告");
            if (mRefAct != null) {
                loadInteractionAd(mRefAct.get());
                loadRvAd(mRefAct.get());
            }
        }
    };

    public interface AdsStateChangeListener {
        void onAdsStateChange(String eventName, String errorMsg);
    }


    /**
     * Reads a static flag kept by TTAdManagerHolderBid; initAds does not set it.
     */
    public boolean hasInitAds() {
        return TTAdManagerHolderBid.sInit;
    }


    /**
     * The order matters: mRefAct is set before initAdsConfigEvent reads it, and every id is read
     * before initKKBid starts the first loads, which use mInterstitialAdId and mRewardedAdId.
     */
    public void initAds(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        initAdsConfigEvent();
        mBannerId = AppUtils.readValueFromManifestToString(activity, "om_banner_id");
        //adjust 相关
        {
            interstitialAdjustToken = AppUtils.readValueFromManifestToString(activity, "in_im");
            rewardVideoAdjustToken = AppUtils.readValueFromManifestToString(activity, "re_im");
            splashAdjustToken = AppUtils.readValueFromManifestToString(activity, "sp_im");
            bannerAdjustToken = AppUtils.readValueFromManifestToString(activity, "ba_im");
            nativeAdjustToken = AppUtils.readValueFromManifestToString(activity, "na_im");
            firstAdjustToken = AppUtils.readValueFromManifestToString(activity, "first_im");
            remainAdjustToken = AppUtils.readValueFromManifestToString(activity, "remain");
        }

        //kkBid 相关
        {
            // The integer metadata values are turned into strings by concatenating them with an
            // empty string, because the SDK ad constructors take string ids.
            this.mKKBidAppKey = AppUtils.readValueFromManifestForInt(activity, "kkBid_key") + "";
            this.mInterstitialAdId = AppUtils.readValueFromManifestForInt(activity, "kkBid_inter_id") + "";
            this.mRewardedAdId = AppUtils.readValueFromManifestForInt(activity, "kkBid_rv_id") + "";
            this.mKKBidBannerId = AppUtils.readValueFromManifestForInt(activity, "kkBid_banner_id") + "";
            this.mKKBidSplashId = AppUtils.readValueFromManifestForInt(activity, "kkBid_splash_id") + "";
            this.mKKBidStartSplashId = AppUtils.readValueFromManifestForInt(activity, "kkBid_splash_start_id") + "";
        }

        initAdsId(activity);
        log("当前channel ====" + AppUtils.readValueFromManifestToString(activity, "CHANNEL_NAME"));
        initKKBid(activity);

    }

    /**
     * Reports init success first, which also schedules the retention check, and then preloads both
     * formats.
     */
    private void initKKBid(Activity activity) {
        // onInitAdsEvent creates a Handler with no Looper argument, so initAds must run on a
        // thread that has a Looper, such as the main thread; otherwise Handler throws.
        onInitAdsEvent();

        //预加载广告
        realLoadInterstitialAd(activity);
        realLoadRvAd(activity);


    }

    private void initAdsConfigEvent() {
        // The start time is recorded here and later subtracted in onInitAdsEvent to measure how
        // long init took.
        starInitAdsTime = System.currentTimeMillis();
        if (mRefAct == null) {
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", "ActivityEmpty");
                Analytics.instance().logThinkingDataEvent("INIT_ADS", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // The cast picks the String overload of logThinkingDataEvent, so the event is logged
            // with no payload.
            Analytics.instance().logThinkingDataEvent("INIT_ADS", (String) null);
            AdsCallbackCenter.sendMessageToEngine("INIT_ADS");
        }
    }


    /**
     * The advertising id arrives later through a callback, while the device id is read and sent at
     * once, so the two user properties are set separately and in either order.
     */
    private void initAdsId(Activity activity) {
        //获取google id
        Analytics.instance().getGAID(activity, aid -> {
            if (!TextUtils.isEmpty(aid)) {
                log("广告id：" + aid);
                AdsCallbackCenter.sendGoogleId(aid);
            } else {
                // An empty id is replaced by a fixed placeholder, so the KKID property is still
                // written; only a non-empty id is forwarded to the engine.
                aid = "000";
            }
            JSONObject gaid = new JSONObject();
            try {
                gaid.put("KKID", aid);
                gaid.put("kk_packagename", AppUtils.getPackageName(activity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().setThinkingDataUserProperty(gaid);
        });

        // getIMEI is called twice, once for the log and once for the property; each call gives an
        // empty string when reading fails.
        log("imei = " + getIMEI(activity));

        JSONObject gaid = new JSONObject();
        try {
            gaid.put("IMEI", getIMEI(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserProperty(gaid);
    }

    //region show & load ads
    public void realLoadInterstitialAd(Activity activity) {
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadInteractionAd(activity);
        } else {//配置还未加载成功
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    public void realLoadRvAd(Activity activity) {
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadRvAd(activity);
        } else {//配置还未加载成功
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }

    }

    /**
     * The ad is shown on mRefAct's activity, not on the argument, and only when it is ready.
     * Otherwise a load is started and nothing is shown, so the caller hears of the outcome only
     * through later events.
     */
    public void showInterstitial(Activity activity) {
        onInterstitialTrigger();
        //在主线程中展示
        activity.runOnUiThread(() -> {
            if (mRefAct != null) {
                if (mKKBidFvAds != null && mKKBidFvAds.isReady()) {
                    mKKBidFvAds.showFullAd(mRefAct.get(), new onShowInterstitialListener());
                } else {
                    realLoadInterstitialAd(mRefAct.get());
                }
            }
        });
    }

    /**
     * videoPoint is accepted but not used in the body, so both overloads behave the same.
     */
    public void showRewardVideo(Activity activity, String videoPoint) {
        onRewardVideoTrigger();
        //在主线程中展示
        activity.runOnUiThread(() -> {
            if (mRefAct != null) {
                if (mKKBidRvAds != null && mKKBidRvAds.isReady()) {
                    mKKBidRvAds.showRewardAd(mRefAct.get(), new onShowRewardVideoListener());
                } else {
                    realLoadRvAd(mRefAct.get());
                }
            }
        });
    }


    public void showRewardVideo(Activity activity) {
        showRewardVideo(activity, null);
    }


    /**
     * Returns false when offline. Returns true only when an interstitial is loaded and ready.
     * Otherwise it starts a load and returns false, so polling this method also drives preloading.
     */
    public boolean hasInterstitial(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        if (!isNetworkAvailable(activity)) return false;
        else {
            if (mKKBidFvAds != null && mKKBidFvAds.isReady()) {
                return true;
            }
            realLoadInterstitialAd(activity);
        }
        return false;
    }

    public boolean hasRewardVideo(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        if (!isNetworkAvailable(activity)) return false;
        else {
            if (mKKBidRvAds != null && mKKBidRvAds.isReady()) {
                return true;
            }
            realLoadRvAd(activity);
        }
        return false;
    }


    /**
     * The preload flag is set before the id check and the request, so a second call made before
     * the load callback arrives takes the else branch and does not build a second ad.
     */
    private void loadInteractionAd(Activity context) {
        if (!isInterPreload.get() && isNetworkAvailable(context)) {
            isInterPreload.set(true);
            if (TextUtils.isEmpty(mInterstitialAdId)) {
                onInterstitialLoadedFailed("请求广告id不能为空");
                return;
            }
            AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_REQUEST");
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_REQUEST", (String) null);

            //full ads
            mKKBidFvAds = new TTFullVideoAd(context, mInterstitialAdId);
            mKKBidFvAds.loadFullAd(new AdSlot.Builder()
                    .setAdStyleType(1)
                    .setUserID("user119")//用户id
                    .setOrientation(1)//期望视频的播放方向：竖屏
                    .build(), new onLoadInterstitialListener());

        } else {
            log("无网络");
            onInterstitialLoadedFailed("network error");
        }
    }

    /**
     * Follows the same flag-and-request steps as loadInteractionAd, but it adds muted video
     * options and picks the orientation from the current configuration.
     */
    private void loadRvAd(Activity activity) {
        if (!isRvPreload.get() && isNetworkAvailable(activity)) {
            isRvPreload.set(true);
            if (TextUtils.isEmpty(mRewardedAdId)) {
                onRewardVideoLoadedFailed("请求广告id不能为空");
                return;
            }
            AdsCallbackCenter.sendMessageToEngine("REWARD_REQUEST");
            Analytics.instance().logThinkingDataEvent("REWARD_REQUEST", (String) null);

            mKKBidRvAds = new TTRewardAd(activity, mRewardedAdId);
            TTVideoOption mttRewardVideoOption = new TTVideoOption.Builder()
                    .setMuted(true)
                    .setAdmobAppVolume(0)//admob 初始音量为0
                    .build();

            int orientation = 1;
            // Any orientation other than portrait, including landscape or undefined, maps to 2;
            // for example a landscape activity requests 2 and a portrait one requests 1.
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                orientation = 2;
            }
            AdSlot mKKAdSlot = new AdSlot.Builder()
                    .setTTVideoOption(mttRewardVideoOption)
                    .setUserID("user119")//用户id
                    .setOrientation(orientation)//期望视频的播放方向：1 竖屏，2 横屏
                    .build();
            mKKBidRvAds.loadRewardAd(mKKAdSlot, new onLoadRewardVideoListener());

        } else {
            log("无网络");
            onRewardVideoLoadedFailed("network error");
        }
    }


    /**
     * Logs the first-day event only when a first_im token is set and AdsPrefers.onFirstDayEvent
     * returns true for this context; it is called after each interstitial close, rewarded
     * completion and banner impression.
     */
    private void onFirstDayAdsShowAdjust(Context activity) {
        if (TextUtils.isEmpty(firstAdjustToken)) {
            log("请在清单文件中配置first_im广告的展示Adjsut token,key=first_im");
        } else {
            boolean onFirstDayEvent = AdsPrefers.onFirstDayEvent(activity);
            if (onFirstDayEvent) {
                Analytics.instance().logAdjustEvent(firstAdjustToken);
            }
        }
    }

    //endregion

    //region bid事件

    private void onInitAdsEvent() {
        log("广告聚合/平台初始化成功");
        // The elapsed milliseconds become seconds: a start 2500 ms before this line gives a
        // duration of 2.5.
        double duration = System.currentTimeMillis() - starInitAdsTime;
        JSONObject data = new JSONObject();
        try {
            data.put("duration", duration / 1000.00);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
        }

        Analytics.instance().logThinkingDataEvent("INIT_SUCCEED", data);
        AdsCallbackCenter.sendMessageToEngine("INIT_SUCCEED");


        //延时8S后上报留存
        new Handler().postDelayed(() -> {

            if (TextUtils.isEmpty(remainAdjustToken)) {
                log("请在清单文件中配置remain token,key=remain");
            } else {
                if (mRefAct != null) {
                    boolean onRetentionEvent = AdsPrefers.onRetentionEvent(mRefAct.get());

                    if (onRetentionEvent) {
                        Analytics.instance().logAdjustEvent(remainAdjustToken);
                    }
                }
            }
        }, 8000);
    }


    private void onInitFail(String error) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_FAIL", error);
        }
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().logThinkingDataEvent("INIT_FAIL", data);

    }

    public void onInterstitialOpen() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
        }
    }

    public void onInterstitialTrigger() {

    }

    public void onInterstitialLoadedFailed(String error) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", error);
        }
    }

    public void onInterstitialLoaded() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
        }
    }

    /**
     * Closing an interstitial always fires the close event and the impression token, so an ad
     * counts as shown when it closes, not when it opens.
     */
    public void onInterstitialClose() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
        }

        if (TextUtils.isEmpty(interstitialAdjustToken)) {
            log("请在清单文件中配置插屏广告的展示Adjsut token,key=in_im");
        } else {
            Analytics.instance().logAdjustEvent(interstitialAdjustToken);
        }

        if (mRefAct != null) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }

    }

    public void onInterstitialClick() {
    }

    public void onRewardVideoClose() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
        }
    }

    public void onRewardVideoOpen() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
        }
    }

    /**
     * Only a completed rewarded ad logs the impression token and the first-day check; a rewarded
     * ad closed before completion fires only REWARD_CLOSE.
     */
    public void onRewardVideoComplete() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
        }

        if (TextUtils.isEmpty(rewardVideoAdjustToken)) {
            log("请在清单文件中配置激励广告的展示Adjsut token, key=re_im");
        } else {
            Analytics.instance().logAdjustEvent(rewardVideoAdjustToken);
        }
        if (mRefAct != null) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }

    }

    public void onRewardVideoTrigger() {

    }

    public void onRewardVideoClick() {
    }

    public void onRewardVideoLoadedFailed(String error) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", error);
        }
    }

    public void onRewardVideoLoaded() {

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
        }
    }

    public void onRewardVideoPlayFailed(String error) {

    }


    public void onBannerLoadedFailed(String error) {
        log("banner加载失败" + error);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", error);
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_FAILED");
    }

    public void onBannerLoaded() {
        log("banner加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_LOADED");
    }

    public void onBannerImpression() {
        log("banner展示成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
        }
        if (TextUtils.isEmpty(bannerAdjustToken)) {
            log("请在清单文件中配置banner广告的展示Adjsut token,key=ba_im");
        } else {
            Analytics.instance().logAdjustEvent(bannerAdjustToken);
        }
        if (mRefAct != null) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }

        AdsCallbackCenter.sendMessageToEngine("BANNER_IMPRESSION");

        // Each impression passes a count of 1 under banner_im_times to setThinkingDataUserAdd.
        JSONObject obj = new JSONObject();
        try {
            obj.put("banner_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(obj);

    }

    public void onBannerClick() {
        log("banner点击");
        AdsCallbackCenter.sendMessageToEngine("BANNER_CLICK");
    }

    /**
     * Asks for the phone-state permission only on API 23 and later and only when it is not yet
     * granted; the result goes to the activity under request code 0.
     */
    private void onRequestImei(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                //这里有一个系统弹窗
            }
        }
    }

    /**
     * Any failure, such as a missing permission or a missing getImei method, is caught and the
     * empty string is returned.
     */
    @SuppressLint("MissingPermission")
    private String getIMEI(Activity activity) {
        //需要声明的权限 :  <uses-permission android:name="android.permission.READ_PHONE_STATE" />
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, getImei is looked up by reflection, so the code still works
                // when the compile-time API does not declare it; earlier versions use getDeviceId.
                Method method = telephonyManager.getClass().getMethod("getImei");
                imei = (String) method.invoke(telephonyManager);
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }
        return imei;
    }

    public void getDeviceID(String googleId) {
        log("获取到的设备id" + googleId);
        AdsCallbackCenter.sendGoogleId(googleId);
    }
    //endregion

    //region KK Bid callback

    public class onLoadRewardVideoListener implements TTRewardedAdLoadCallback {
        private onLoadRewardVideoListener() {
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            isRvPreload.set(false);
            String errorMsg = "";
            if (adError != null) {
                // The message and code are joined with no separator, so message "timeout" with
                // code 20001 gives "timeout20001"; a null error gives an empty message.
                errorMsg = adError.message + "" + adError.code;
                log("onRewardVideoLoadFail " + errorMsg);
            }
            // The flag is cleared before the failure hook runs, so a listener that reloads in
            // response can start a new request.
            onRewardVideoLoadedFailed(errorMsg);

        }

        @Override
        public void onRewardVideoCached() {
            onRewardVideoLoaded();
        }

        @Override
        public void onRewardVideoAdLoad() {
        }
    }

    public class onShowRewardVideoListener implements TTRewardedAdListener {
        private onShowRewardVideoListener() {
        }

        @Override
        public void onRewardedAdShow() {
            // The reward state resets on each show, so a reward from an earlier ad cannot mark
            // this one as complete.
            isCompleteRewardVideo = false;
            isRvPreload.set(false);
            //广告展示回调
            onRewardVideoOpen();
        }

        @Override
        public void onVideoError() {
            isRvPreload.set(false);
            log("激励广告播放出错");
            onRewardVideoPlayFailed("激励广告播放出错");
        }

        @Override
        public void onRewardClick() {
        }

        @Override
        public void onRewardedAdClosed() {
            isRvPreload.set(false);
            // The reference is dropped before the close callbacks run, so a load they start keeps
            // its new ad; otherwise the preload flag is already cleared, so the following
            // realLoadRvAd actually issues a new request.
            mKKBidRvAds = null;
            if (isCompleteRewardVideo) {
                onRewardVideoComplete();
            } else {
                onRewardVideoClose();
            }
            if (mRefAct != null) {
                realLoadRvAd(mRefAct.get());
            }
        }

        @Override
        public void onVideoComplete() {
            isCompleteRewardVideo = true;
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            // Only a verified reward sets the completion flag; an unverified one leaves it as
            // onVideoComplete set it.
            if (rewardItem.rewardVerify()) {
                log("获取到奖励 ------ onRewardVerify");
                isCompleteRewardVideo = true;
            }
        }
    }

    public class onLoadInterstitialListener implements TTFullVideoAdLoadCallback {
        private onLoadInterstitialListener() {
        }

        @Override
        public void onFullVideoLoadFail(AdError adError) {
            isInterPreload.set(false);
            String errorMsg = "";
            if (adError != null) {
                errorMsg = adError.message + "" + adError.code;
                log("插屏广告加载失败 " + errorMsg);
            }
            onInterstitialLoadedFailed(errorMsg);
        }

        @Override
        public void onFullVideoAdLoad() {
        }

        /**
         * As with rewarded video, loaded is reported only after caching.
         */
        @Override
        public void onFullVideoCached() {
            onInterstitialLoaded();
        }
    }

    public class onShowInterstitialListener implements TTFullVideoAdListener {
        private onShowInterstitialListener() {
        }

        @Override
        public void onFullVideoAdClick() {
            onInterstitialClick();
        }

        @Override
        public void onFullVideoAdShow() {
            // Clearing the flag on show means a load called while this ad is open is not blocked;
            // the close handler then starts the next preload.
            isInterPreload.set(false);
            //广告展示回调
            onInterstitialOpen();
        }

        @Override
        public void onVideoError() {
            //广告播放错误回调
            isInterPreload.set(false);
            log("插屏展示失败");
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onSkippedVideo() {

        }

        @Override
        public void onFullVideoAdClosed() {
            isInterPreload.set(false);
            // The reference is dropped before the reload below, so the new ad is not overwritten
            // and show no longer sees the closed ad.
            mKKBidFvAds = null;
            //广告关闭回调
            onInterstitialClose();
            if (mRefAct != null) {
                realLoadInterstitialAd(mRefAct.get());
            }
        }

    }

    //endregion

    //region net status
    public static boolean isNetworkAvailable(Context activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {

            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {

                return networkInfo.isAvailable();

            }

        }

        return false;
    }
    //endregion


    public void setAdsStateChangeListener(AdsStateChangeListener adsStateChangeListener) {
        mAdsStateChangeListener = adsStateChangeListener;
    }

    /**
     * Logs at error level under one fixed tag; calling toString means a null argument throws a
     * NullPointerException.
     */
    public void log(Object log) {
        Log.e("Thinking", log.toString());
    }

    /**
     * Unregisters the shared config callback, so a pending config load no longer triggers ad
     * loads, and destroys whichever ads are held.
     */
    public void unregisterConfig() {
        if (mSettingConfigCallback != null) {
            TTMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        }

        if (mKKBidRvAds != null) {
            mKKBidRvAds.destroy();
        }
        if (mKKBidFvAds != null) {
            mKKBidFvAds.destroy();
        }

    }


}
