/*
 * Loads and shows banner and splash ads through a mediation SDK, and relays ad lifecycle callbacks
 * (banner, splash, interstitial and rewarded video) to the game engine through AdsCallbackCenter
 * and to Analytics. One shared instance holds the containers and ad objects, so every caller works
 * on the same banner and splash state. showBanner and both loadSplash methods load at once when
 * TTMediationAdSdk reports its config loaded, and otherwise register a config callback to load
 * later. For a splash, requestSplash records the start time and container, and the SDK then calls
 * onSplashAdLoadSuccess, which shows the ad. Dismiss, skip and failure post view cleanup to the
 * main looper and report events right away.
 */
package com.priletec.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.priletec.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager extends BaseAdsEvent implements TTAdBannerListener, TTSplashAdLoadCallback {
    @SuppressLint("StaticFieldLeak")
    public static AdsManager instance;
    /**
     * Epoch milliseconds set by requestSplash and read by onSplashAdLoadSuccess to compute the
     * load time.
     */
    public double startRequestSplashTime;
    /**
     * Set by requestSplash to the view the splash ad is shown in; emptied when the splash ends or
     * fails.
     */
    public FrameLayout splashContainer;
    /**
     * Created once by showBanner(Activity, boolean) and reused, so repeated calls move the same
     * container instead of stacking new ones.
     */
    public FrameLayout bannerContainer;

    /**
     * Replaced by each loadBanner call; hideBanner destroys it and sets it to null, which the load
     * callback checks.
     */
    public TTBannerViewAd mTTBannerView;
    /**
     * Logo view from the splash layout; only made visible for a non-fullscreen splash, and hidden
     * again when the splash ends or fails.
     */
    public ImageView splashImage;
    public TTSplashAd mTTSplashAd;
    /**
     * Target view kept for mBannerConfigCallback while the SDK config is not yet loaded.
     */
    private ViewGroup mPendingBannerView;

    public static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    // 初始化聚合广告
    public void initMediation(Context context) {
        // The manifest value is read as an int and turned into text by concatenation, so 12345 is
        // passed as "12345".
        int kkBidKey = AppUtils.readValueFromManifestForInt(context, "kkBid_key");
        TTAdManagerHolderBid.init(context, "" + kkBidKey);
    }

    public void agreeGDPR(boolean agree) {

    }

    // 获取gdpr授权状态
    public boolean getGDPRStatus() {
        return false;
    }

    // 展示banner，onTop决定显示在顶部还是底部
    public void showBanner(Activity activity, boolean onTop) {
        // Any exception here is logged and swallowed, so callers get no failure signal.
        try {
            if (bannerContainer == null) {
                bannerContainer = new FrameLayout(activity);
            }

            FrameLayout.LayoutParams bannerLayoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (onTop) {
                bannerLayoutParams.gravity = Gravity.TOP;
            } else {
                bannerLayoutParams.gravity = Gravity.BOTTOM;
            }
            // Left, right and bottom margins are 10dp converted by dip2px, while the top margin
            // passes 10 as raw pixels.
            int margin = AppUtils.dip2px(activity, 10);
            bannerLayoutParams.setMargins(margin, 10, margin, margin);
            // A view can have only one parent, so the container is detached before addContentView;
            // re-adding it unattached would throw IllegalStateException.
            activity.runOnUiThread(
                    () -> {
                        if (null != bannerContainer.getParent()) {
                            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                        }

                        activity.addContentView(bannerContainer, bannerLayoutParams);
                    });
            // Runs right after runOnUiThread, which executes the attach immediately only when
            // already on the UI thread; otherwise the load may start before the container is
            // attached.
            this.showBanner(activity, bannerContainer);
        } catch (Exception e) {
            log("showBanner 异常" + e.getMessage());
        }
    }

    // 展示banner
    public void showBanner(Activity activity, ViewGroup bannerView) {
        // A null or empty banner id stops here with only a log line; no failure callback is sent.
        if (TextUtils.isEmpty(mKKBidBannerId)) {
            log("banner id 不能为空");
            return;
        }
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadBanner(activity, bannerView);
        } else {
            // While the config is not loaded, the later load runs from mBannerConfigCallback,
            // which uses mRefAct rather than the activity passed here, and the view kept below.
            mPendingBannerView = bannerView;
            // A second call before the config loads replaces mPendingBannerView, so only the
            // latest target gets the ad.
            TTMediationAdSdk.registerConfigCallback(mBannerConfigCallback);
        }
    }

    // 隐藏banner
    public void hideBanner() {
        // Posting to the main looper lets this be called from any thread; the container stays
        // attached to the activity, only its ad views are removed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (mTTBannerView != null) {
                mTTBannerView.destroy();
                mTTBannerView = null;
            }
        });
    }

    // 加载开屏广告，使用open_mediation_splash布局
    public void loadSplash(Activity activity, boolean fullScreen) {
        // Builds the splash overlay on the UI thread and adds it on top of the activity's content,
        // filling it in both directions.
        activity.runOnUiThread(() -> {
            // 开屏广告容器
            View contentView = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 融合广告容器
            FrameLayout spContainer = contentView.findViewById(R.id.sp_container);

            splashImage = contentView.findViewById(R.id.iv_logo);
            // Clears the views of the container from any earlier splash before requestSplash
            // replaces splashContainer.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }

            // In fullscreen mode the logo keeps whatever visibility the layout gives it.
            if (!fullScreen) {
                splashImage.setVisibility(View.VISIBLE); // 非全屏时显示底部logo
            }

            activity.addContentView(contentView, params);

            if (TTMediationAdSdk.configLoadSuccess()) {
                requestSplash(activity, spContainer);
            } else {
                TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
            }

        });
    }

    // 加载开屏广告，使用传入的父容器
    public void loadSplash(ViewGroup splashView) {
        log("请求开屏广告");
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        if (TTMediationAdSdk.configLoadSuccess()) {
            // Requires the view's context to be an Activity itself; a wrapped context makes this
            // cast throw ClassCastException.
            Context cxt = splashView.getContext();
            Activity act = (Activity) cxt;
            requestSplash(act, splashView);
        } else {
            TTMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    // 注销banner配置回调
    @Override
    public void unregisterConfig() {
        // Besides what the base class unregisters, removes the banner callback so a later config
        // load no longer triggers loadBanner.
        super.unregisterConfig();
        TTMediationAdSdk.unregisterConfigCallback(mBannerConfigCallback);
    }

    /**
     * Run by the SDK once its config loads, for requests that arrived earlier through showBanner.
     */
    public TTSettingConfigCallback mBannerConfigCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            log("load ad 在config 回调中加载广告");
            loadBanner(mRefAct.get(), mPendingBannerView);
        }
    };

    /**
     * Creates a fresh banner ad on each call, sets its refresh time, close button and this class
     * as listener, then loads it into bannerView.
     */
    private void loadBanner(Activity activity, ViewGroup bannerView) {
        //初始化Banner广告
        mTTBannerView = new TTBannerViewAd(activity, mKKBidBannerId);
        mTTBannerView.setRefreshTime(30);
        //设置是否显示广告自带的关闭按钮
        mTTBannerView.setAllowShowCloseBtn(true);
        //设置Banner广告的回调函数
        mTTBannerView.setTTAdBannerListener(this);
        //设置广告Size
        AdSlot adSlot = new AdSlot.Builder().setBannerSize(1).build();
        mTTBannerView.loadAd(adSlot, new TTAdBannerLoadCallBack() {
            @Override
            public void onAdLoaded() {
                // Null when hideBanner ran before the load finished, so nothing is added after the
                // banner was hidden.
                if (mTTBannerView == null) {
                    return;
                }
                View adView = mTTBannerView.getBannerView();
                // With no ad view or no target the load ends silently, without onBannerLoaded or a
                // failure report.
                if (adView == null || bannerView == null) {
                    return;
                }
                try {

                    // Removes the earlier ad so the container holds only the current banner, sized
                    // to its content and centred horizontally.
                    bannerView.removeAllViews();
                    FrameLayout.LayoutParams layoutParamsChild = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParamsChild.gravity = Gravity.CENTER_HORIZONTAL;

                    adView.setLayoutParams(layoutParamsChild);
                    bannerView.addView(adView);
                    // Reported only after the ad view has been added without an exception.
                    onBannerLoaded();
                } catch (Exception e) {
                    log("banner" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                // The base class receives the message and code joined as text, e.g. message "no
                // ad" and code 5 give "no ad code= 5".
                log("Banner 加载失败 " + adError.message + adError.code);
                onBannerLoadedFailed(adError.message + " code= " + adError.code);
            }
        });
    }

    // banner点击回调
    @Override
    public void onAdClicked() {
        onBannerClick();
    }

    @Override
    public void onAdLoadTimeout() {
        log("开屏加载超时");
    }

    // banner展示回调
    @Override
    public void onAdShow() {
        onBannerImpression();
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }

    public void onDestroy() {
    }

    // 插屏点击回调
    @Override
    public void onInterstitialClick() {
        // Each interstitial and rewarded-video handler follows one order: base-class handler
        // first, then a log line, an engine message and an analytics event with the same name.
        super.onInterstitialClick();
        log("插屏点击");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
        Analytics.instance().logThinkingDataEvent("INTERSTITIAL_CLICK", (String) null);
    }

    // 插屏关闭回调
    @Override
    public void onInterstitialClose() {
        super.onInterstitialClose();
        log("插屏关闭");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
        Analytics.instance().logThinkingDataEvent("INTERSTITIAL_CLOSE", (String) null);
        // Sends inter_im_times with value 1 to setThinkingDataUserAdd, once per close.
        JSONObject proper = new JSONObject();
        // The key is a non-null literal, so the catch exists only because JSONObject.put declares
        // JSONException.
        try {
            proper.put("inter_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(proper);
    }

    // 插屏加载成功回调
    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        log("插屏加载成功");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
        Analytics.instance().logThinkingDataEvent("INTERSTITIAL_LOADED", (String) null);
    }

    // 插屏加载失败回调
    @Override
    public void onInterstitialLoadedFailed(String err) {
        super.onInterstitialLoadedFailed(err);
        log("插屏加载失败 " + err);
        // errorCode carries the whole error text passed in, not a numeric code.
        JSONObject proper = new JSONObject();
        try {
            proper.put("errorCode", err);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
        Analytics.instance().logThinkingDataEvent("INTERSTITIAL_FAILED", proper);
    }

    // 插屏打开回调
    @Override
    public void onInterstitialOpen() {
        super.onInterstitialOpen();
        log("插屏打开");
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
        Analytics.instance().logThinkingDataEvent("INTERSTITIAL_OPEN", (String) null);
    }

    // 插屏触发回调
    @Override
    public void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        log("插屏触发");
        // A trigger is reported under the SHOW event name, not a TRIGGER name.
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
        Analytics.instance().logThinkingDataEvent("INTERSTITIAL_SHOW", (String) null);
    }

    // 激励视频点击回调
    @Override
    public void onRewardVideoClick() {
        super.onRewardVideoClick();
        log("激励广告点击");
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
        Analytics.instance().logThinkingDataEvent("REWARD_CLICK", (String) null);
    }

    // 激励视频完成广告中途关闭
    @Override
    public void onRewardVideoClose() {
        super.onRewardVideoClose();
        log("激励广告中途关闭");
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
        Analytics.instance().logThinkingDataEvent("REWARD_CLOSE", (String) null);
    }

    // 激励视频完成广告完整关闭回调
    @Override
    public void onRewardVideoComplete() {
        // Only a complete view sends REWARD_COMPLETE and the reward_im_times value of 1; an early
        // close sends only REWARD_CLOSE.
        super.onRewardVideoComplete();
        log("激励广告关闭－发放奖励");
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        Analytics.instance().logThinkingDataEvent("REWARD_COMPLETE", (String) null);
        JSONObject proper = new JSONObject();
        try {
            proper.put("reward_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(proper);
    }

    // 激励视频加载成功回调
    @Override
    public void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        log("激励加载成功");
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
        Analytics.instance().logThinkingDataEvent("REWARD_LOADED", (String) null);
    }

    // 激励视频加载失败
    @Override
    public void onRewardVideoLoadedFailed(String err) {
        super.onRewardVideoLoadedFailed(err);

        log("激励加载失败" + err);
        JSONObject proper = new JSONObject();
        try {
            proper.put("errorCode", err);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        Analytics.instance().logThinkingDataEvent("REWARD_FAILED", proper);

    }

    // 激励视频打开回调
    @Override
    public void onRewardVideoOpen() {
        super.onRewardVideoOpen();
        log("激励广告播放");

        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
        Analytics.instance().logThinkingDataEvent("REWARD_OPEN", (String) null);
    }

    // 激励视频播放失败回调
    @Override
    public void onRewardVideoPlayFailed(String err) {
        // Playback failure is reported separately from load failure, as REWARD_PLAY_ERROR with the
        // error text.
        super.onRewardVideoPlayFailed(err);
        log("激励广告播放失败" + err);
        JSONObject proper = new JSONObject();
        try {
            proper.put("errorCode", err);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
        Analytics.instance().logThinkingDataEvent("REWARD_PLAY_ERROR", proper);
    }

    // 激励视频触发回调
    @Override
    public void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        log("激励广告触发");
        // As with interstitials, a trigger is reported as REWARD_SHOW.
        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
        Analytics.instance().logThinkingDataEvent("REWARD_SHOW", (String) null);
    }

    // 开屏广告回调
    private TTSplashAdListener createdTTSplashAdListener() {
        // A new listener is made for each splash request; its callbacks use the shared fields, so
        // they act on the current splash.
        return new TTSplashAdListener() {
            @Override
            public void onAdClicked() {
                log("开屏点击");
                Analytics.instance().logThinkingDataEvent("SPLASH_CLICK", (String) null);
                AdsCallbackCenter.sendMessageToEngine("SPLASH_CLICK");
            }

            // 开屏结束
            @Override
            public void onAdDismiss() {
                // Dismiss ends the splash and destroys the ad; skip below ends it without calling
                // destroy.
                log("开屏结束");
                onSplashAdEnd();
                if (mTTSplashAd != null) {
                    mTTSplashAd.destroy();
                }

            }

            @Override
            public void onAdShow() {
                log("开屏展示");
            }

            @Override
            public void onAdSkip() {
                log("开屏跳过");
                onSplashAdEnd();
            }
        };
    }

    /**
     * Logs the request, stamps the start time and keeps the container, then starts an asynchronous
     * load whose result arrives in onSplashAdLoadSuccess, onSplashAdLoadFail or onAdLoadTimeout.
     */
    private void requestSplash(Activity activity, ViewGroup container) {
        Analytics.instance().logThinkingDataEvent("SPLASH_REQUEST", (String) null);

        // The container must be a FrameLayout; loadSplash(ViewGroup) accepts any ViewGroup, and
        // any other type throws ClassCastException here.
        startRequestSplashTime = System.currentTimeMillis();
        // 设置开屏父容器
        splashContainer = (FrameLayout) container;
        // 初始化开屏
        mTTSplashAd = new TTSplashAd(activity, mKKBidSplashId);
        mTTSplashAd.setTTAdSplashListener(createdTTSplashAdListener());
        // 创建开屏广告请求参数 AdSlot
        AdSlot adSlot = new AdSlot.Builder().setImageAdSize(1080, 1920).build();
        // Network-specific request info built from the app key and the start splash id, passed
        // with the slot to loadAd.
        PangleNetworkRequestInfo pangleRequestInfo = new PangleNetworkRequestInfo(mKKBidAppKey, mKKBidStartSplashId);
        mTTSplashAd.loadAd(
                adSlot,
                pangleRequestInfo,
                this,
                //加载超时时间3000ms，超时会触发onAdLoadTimeout()回调
                3000);
    }

    @Override
    public void onSplashAdLoadSuccess() {
        // Load time is elapsed milliseconds divided by 1000, e.g. a request at 1000 ms and success
        // at 3500 ms gives 2500, reported as 2.5 seconds.
        log("开屏加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_LOADED", "");
        }

        long cur = System.currentTimeMillis();
        double loadTime = cur - startRequestSplashTime;
        JSONObject proper = new JSONObject();
        try {
            proper.put("loadTime", loadTime / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("开屏广告加载成功,用时：" + loadTime / 1000 + "秒");

        Analytics.instance().logThinkingDataEvent("SPLASH_LOADED", proper);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_LOADED");
        // The ad is shown only when both the ad and its container are still set; otherwise only
        // the loaded events are sent.
        if (mTTSplashAd != null && splashContainer != null) {
            //展示广告，并且传入广告展示的container
            mTTSplashAd.showAd(splashContainer);
        }

    }

    @Override
    public void onSplashAdLoadFail(AdError adError) {
        // Same text format as banner failures: message, then " code= " and the numeric code.
        String err = adError.message + " code= " + adError.code;
        log("开屏加载失败" + err);

        // View cleanup is posted to the main looper, while the listener, analytics and engine
        // calls below run at once, so they can happen before the views are cleared.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });


        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_FAILED", err);
        }
        JSONObject proper = new JSONObject();
        try {
            proper.put("errorCode", err);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().logThinkingDataEvent("SPLASH_FAILED", proper);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");
    }

    //开屏结束后的事件上报
    private void onSplashAdEnd() {
        // Hides the logo and empties the container on the main thread; the impression events below
        // are sent when the splash ends, not when it first appears.
        new Handler(Looper.getMainLooper()).post(() -> {

            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }

            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_IMPRESSION", "");
        }
        // Also logs the splashAdjustToken event and sends splash_im_times=1 to the user-add call,
        // once per end.
        Analytics.instance().logAdjustEvent(splashAdjustToken);
        Analytics.instance().logThinkingDataEvent("SPLASH_IMPRESSION", (String) null);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_IMPRESSION");
        JSONObject proper = new JSONObject();
        try {
            proper.put("splash_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(proper);
    }

}
