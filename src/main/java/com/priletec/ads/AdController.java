/*
 * Wraps the AdsManager singleton. Calls go out through it, and the events it sends back by name
 * are routed to whichever listeners are set here. The first call to instance() creates the
 * controller and registers it with AdsManager, so events reach it only after that call. initAds
 * runs lazily before the first splash or video, so callers need no setup beyond initMediation.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * The app's entry to the ads module: it drives AdsManager and turns the state events AdsManager
 * reports into the splash and reward-video listeners below.
 */
public class AdController implements BaseAdsEvent.AdsStateChangeListener {

    public static AdController instance;

    /**
     * splashListener stays set until it is replaced, while videoAdListener is cleared after each
     * video.
     */
    public SplashListener splashListener;
    public VideoAdListener videoAdListener;

    public interface SplashListener {
        void onAdLoad();

        void onFailed(String error);

        void onSplashImpression();
    }

    public interface VideoAdListener {
        void onOpen();

        /**
         * The video was closed before it finished.
         */
        void onClose();

        /**
         * The video played to its end; the reward is due.
         */
        void omComplete();
    }

    public static AdController instance() {
        // Created lazily; registration with AdsManager happens once, with the instance that is
        // kept.
        if (instance == null) {
            instance = new AdController();
            AdsManager.instance().setAdsStateChangeListener(instance);
        }
        return instance;
    }

    public void initMediation(Context context) {
        AdsManager.instance().initMediation(context);
    }

    /**
     * The container's context must be an Activity.
     */
    public void loadSplash(ViewGroup container) {
        // A container whose context is not an Activity fails this cast with ClassCastException.
        initAds((Activity) container.getContext());
        AdsManager.instance().loadSplash(container);
    }

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    /**
     * The listener hears about this one video; it is dropped once the video is closed or done.
     */
    public void showRewardVideo(Activity activity, VideoAdListener listener) {
        initAds(activity);
        // A second call before the first video ends replaces the listener, so only the newest
        // caller hears the result.
        videoAdListener = listener;
        AdsManager.instance().showRewardVideo(activity);
    }

    public void unregisterConfig() {
        AdsManager.instance().unregisterConfig();
    }

    /**
     * The ad unit ids are read from the manifest by initAds, which needs an Activity, so the first
     * Activity that asks for an ad sets the ads up.
     */
    private void initAds(Activity activity) {
        // A non-null mRefAct is taken to mean setup already ran, so later calls skip it.
        if (AdsManager.instance().mRefAct == null) {
            AdsManager.instance().initAds(activity);
        }
    }

    @Override
    public void onAdsStateChange(String eventName, String errorMsg) {
        // Read into locals first, so clearing videoAdListener below still lets the current
        // listener get its callback. A listener that starts a new video inside onClose or
        // omComplete keeps its new registration.
        SplashListener splash = splashListener;
        VideoAdListener video = videoAdListener;
        switch (eventName) {
            case "SPLASH_LOADED":
                if (splash != null) splash.onAdLoad();
                break;
            case "SPLASH_FAILED":
                if (splash != null) splash.onFailed(errorMsg);
                break;
            case "SPLASH_IMPRESSION":
                if (splash != null) splash.onSplashImpression();
                break;
            case "REWARD_OPEN":
                if (video != null) video.onOpen();
                break;
            case "REWARD_CLOSE":
                videoAdListener = null;
                if (video != null) video.onClose();
                break;
            case "REWARD_COMPLETE":
                videoAdListener = null;
                if (video != null) video.omComplete();
                break;
            // Unknown event names are ignored.
            default:
                break;
        }
    }
}
