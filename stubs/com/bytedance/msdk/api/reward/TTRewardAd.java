// Stand-in for the GroMore mediation SDK: a rewarded video ad. It loads a plain ad at once; watched
// to the end it completes and grants the reward, closed earlier it is skipped without one.
package com.bytedance.msdk.api.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.FullScreenUnit;
import com.bytedance.msdk.api.PlainAd;

public class TTRewardAd extends FullScreenUnit {

    public TTRewardAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void loadRewardAd(AdSlot adSlot, TTRewardedAdLoadCallback callback) {
        load(() -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    public void showRewardAd(Activity activity, TTRewardedAdListener listener) {
        markShown();
        boolean shown = new PlainAd() {
            @Override
            protected void onShown() {
                listener.onRewardedAdShow();
            }

            @Override
            protected void onWatched() {
                listener.onVideoComplete();
                listener.onRewardVerify(() -> true);
            }

            @Override
            protected void onClicked() {
                listener.onRewardClick();
            }

            @Override
            protected void onClosed(boolean watched) {
                if (!watched) {
                    listener.onSkippedVideo();
                }
                listener.onRewardedAdClosed();
            }
        }.show(activity);
        if (!shown) {
            listener.onVideoError();
        }
    }
}
