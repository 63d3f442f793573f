// Stand-in for the GroMore mediation SDK: a rewarded video ad. It loads a plain ad at once; watched
// to the end it completes and grants the reward, closed earlier it is skipped without one.
package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.PlainAd;

public class TTRewardAd {
    private final String adUnitId;
    private boolean ready;
    private boolean destroyed;

    public TTRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadRewardAd(AdSlot adSlot, TTRewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onRewardVideoLoadFail(new AdError(40001, "ad unit id is empty"));
                return;
            }
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showRewardAd(Activity activity, TTRewardedAdListener listener) {
        ready = false;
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

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
