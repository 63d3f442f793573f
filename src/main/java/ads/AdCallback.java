/*
 * Interface a screen implements to hear ad starts, shows, completions, closes, errors and banner
 * readiness. Each event is tagged with the ad type and platform that AdEligibility reports.
 */
package ads;

import android.view.View;
import android.widget.FrameLayout;

import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;

/**
 * The ad events a screen hears once it has registered through AdEligibility.init.
 */
public interface AdCallback {
    /**
     * A show was asked for.
     */
    void onAdStarted(AdType type, AdPlatform platform);

    /**
     * The ad is now on screen.
     */
    void onAdShow(AdType type, AdPlatform platform);

    /**
     * The reward video played to its end: the reward is due.
     */
    void onAdComplete(AdType type, AdPlatform platform);

    /**
     * Closed; for a reward video this may come before it played to its end.
     */
    void onAdClosed(AdType type, AdPlatform platform);

    /**
     * AdEligibility always passes -1 as the code; the message is the ad SDK's error text.
     */
    void onAdError(AdType type, AdPlatform platform, int code, String message);

    /**
     * Comes with the banner container's first child, just before onNativeAdLoaded.
     */
    void onAdViewReady(AdPlatform platform, View adView);

    /**
     * The banner has been put into the container given to AdEligibility.init.
     */
    void onNativeAdLoaded(AdPlatform platform, FrameLayout container);
}
