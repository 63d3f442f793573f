/*
 * Static layer between screens and the ad SDK; each call first makes sure the SDK has been
 * initialised with an activity. init chains a listener onto AdsManager once, keeps the screen's
 * callback weakly and loads ads. Interstitial and banner events arrive through the chained
 * listener, and reward-video events through a VideoAdListener made for each show. Both look up the
 * callback when the event fires, so the screen that registered last hears it.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.priletec.ads.AdController;
import com.priletec.ads.AdsManager;
import com.priletec.ads.AdsPrefers;
import com.priletec.ads.BaseAdsEvent;

import java.lang.ref.WeakReference;

import app.util.AppPrefs;

/**
 * The screens' way to the ads: whether an ad is ready, loading and showing it, and the ad events
 * handed back to the AdCallback of the screen that registered last through init. Reward videos
 * are played through AdController; interstitials and banners through AdsManager.
 */
public class AdEligibility {

    /**
     * Weak, so a finished screen can be collected; callback() treats a cleared reference as no
     * listener.
     */
    public static WeakReference<AdCallback> callbackRef;
    /**
     * Read by the BANNER_LOADED event to hand the banner view to the callback.
     */
    public static FrameLayout bannerContainer;
    /**
     * The AdsManager listener is chained once: AdController keeps hearing every event first.
     */
    public static boolean listening;

    /**
     * Registers the screen for the ad events, makes it the one the ads show on and loads both
     * kinds. A non-null container gets a banner.
     */
    public static void init(Activity activity, AdCallback callback, FrameLayout container) {
        // Must run before any event can come in; later calls return at once.
        listen();
        // resume may set the activity itself as the callback, so the explicit callback is assigned
        // after it and wins.
        resume(activity);
        callbackRef = new WeakReference<>(callback);
        bannerContainer = container;
        load(activity, AdType.INTERSTITIAL);
        load(activity, AdType.REWARD_VIDEO);
        if (container != null) {
            AdsManager.instance().showBanner(activity, container);
        }
    }

    /**
     * Makes this activity the one the ads show on, and a registered screen the one that hears
     * them, as it comes back to the front.
     */
    public static void resume(Activity activity) {
        // setUp decides by whether mRefAct is null, so it has to run before mRefAct is assigned
        // here or initAds would be skipped.
        setUp(activity);
        AdsManager.instance().mRefAct = new WeakReference<>(activity);
        if (activity instanceof AdCallback) {
            callbackRef = new WeakReference<>((AdCallback) activity);
        }
    }

    public static void load(Activity activity, AdType type) {
        setUp(activity);
        // Any type other than INTERSTITIAL loads a reward video.
        if (type == AdType.INTERSTITIAL) {
            AdsManager.instance().realLoadInterstitialAd(activity);
        } else {
            AdsManager.instance().realLoadRvAd(activity);
        }
    }

    /**
     * False while offline or while the video is still loading; a load is started then.
     */
    public static boolean isRewardReady(Activity activity) {
        setUp(activity);
        return AdsManager.instance().hasRewardVideo(activity);
    }

    public static boolean isInterstitialReady(Activity activity) {
        setUp(activity);
        return AdsManager.instance().hasInterstitial(activity);
    }

    /**
     * The interstitial on leaving a screen needs the ad SDK to be up.
     */
    public static boolean isBackAdEnabled() {
        return AdsManager.instance().hasInitAds();
    }

    public static void show(Activity activity, AdType type) {
        AdCallback callback = callback();
        if (callback != null) {
            // Fires before the ad is requested, even if the ad then fails to show.
            callback.onAdStarted(type, AdPlatform.KK_BID);
        }
        if (type == AdType.INTERSTITIAL) {
            AppPrefs.setInterstitialShowing(activity, true);
            AdsManager.instance().showInterstitial(activity);
            return;
        }
        // Reward events come through this listener rather than through AdsManager's. Each looks up
        // the callback when it fires, so a screen registered during the video hears them.
        AdController.instance().showRewardVideo(activity, new AdController.VideoAdListener() {
            @Override
            public void onOpen() {
                AdCallback cb = callback();
                if (cb != null) cb.onAdShow(AdType.REWARD_VIDEO, AdPlatform.KK_BID);
            }

            @Override
            public void onClose() {
                AdCallback cb = callback();
                if (cb != null) cb.onAdClosed(AdType.REWARD_VIDEO, AdPlatform.KK_BID);
            }

            @Override
            public void omComplete() {
                AdCallback cb = callback();
                if (cb != null) cb.onAdComplete(AdType.REWARD_VIDEO, AdPlatform.KK_BID);
            }
        });
    }

    /**
     * Asks once whether ads may be personalised; the answer is kept and handed to the ad SDK.
     */
    public static void showConsent(Activity activity) {
        SharedPreferences prefs = AdsPrefers.getSharedPreferences(activity);
        // Any stored answer, yes or no, means the dialog never shows again.
        if (prefs.contains("ad_consent")) {
            return;
        }
        // Not cancelable, so it closes only through one of the two buttons, and an answer is
        // always recorded.
        new AlertDialog.Builder(activity)
                .setMessage("是否允许根据您的使用偏好展示个性化广告？")
                .setPositiveButton("允许", (dialog, which) -> answerConsent(prefs, true))
                .setNegativeButton("不允许", (dialog, which) -> answerConsent(prefs, false))
                .setCancelable(false)
                .show();
    }

    private static void answerConsent(SharedPreferences prefs, boolean agree) {
        // Stored before it is passed to the SDK; apply writes it to disk in the background.
        prefs.edit().putBoolean("ad_consent", agree).apply();
        AdsManager.instance().agreeGDPR(agree);
    }

    /**
     * The registered screen is going away: it hears no more events.
     */
    public static void release() {
        // Clears whatever is registered, without checking which screen calls.
        callbackRef = null;
        bannerContainer = null;
    }

    /**
     * The ad ids are read from the manifest by initAds, which needs an Activity, so the first
     * screen that asks sets the ads up.
     */
    private static void setUp(Activity activity) {
        // initAds is called whenever AdsManager holds no activity yet; once resume sets one, it is
        // skipped.
        if (AdsManager.instance().mRefAct == null) {
            AdsManager.instance().initAds(activity);
        }
    }

    /**
     * Null when nothing is registered, release has run or the screen was collected.
     */
    private static AdCallback callback() {
        return callbackRef == null ? null : callbackRef.get();
    }

    private static void listen() {
        if (listening) {
            return;
        }
        listening = true;
        // AdController registers itself on first use; its listener is kept in front of this one.
        AdController.instance();
        // Captured before it is replaced, so the earlier listener, AdController's, still hears
        // every event first.
        BaseAdsEvent.AdsStateChangeListener previous = AdsManager.instance().mAdsStateChangeListener;
        AdsManager.instance().setAdsStateChangeListener((eventName, errorMsg) -> {
            if (previous != null) {
                previous.onAdsStateChange(eventName, errorMsg);
            }
            AdCallback cb = callback();
            if (cb == null) {
                return;
            }
            // Only these event names reach the callback; reward-video open, close and complete
            // arrive through the listener in show.
            switch (eventName) {
                case "INTERSTITIAL_OPEN":
                    cb.onAdShow(AdType.INTERSTITIAL, AdPlatform.KK_BID);
                    break;
                case "INTERSTITIAL_CLOSE":
                    cb.onAdClosed(AdType.INTERSTITIAL, AdPlatform.KK_BID);
                    break;
                case "INTERSTITIAL_FAILED":
                    cb.onAdError(AdType.INTERSTITIAL, AdPlatform.KK_BID, -1, errorMsg);
                    break;
                case "REWARD_FAILED":
                    cb.onAdError(AdType.REWARD_VIDEO, AdPlatform.KK_BID, -1, errorMsg);
                    break;
                case "BANNER_LOADED":
                    if (bannerContainer != null) {
                        // getChildAt(0) is null if the container has no child.
                        cb.onAdViewReady(AdPlatform.KK_BID, bannerContainer.getChildAt(0));
                        cb.onNativeAdLoaded(AdPlatform.KK_BID, bannerContainer);
                    }
                    break;
                default:
                    break;
            }
        });
    }
}
