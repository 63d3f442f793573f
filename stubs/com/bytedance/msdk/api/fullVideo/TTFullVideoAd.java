// Stand-in for the GroMore mediation SDK: a full-screen video (interstitial) ad. It loads a plain
// ad at once; watched to the end it completes, closed earlier it is skipped.
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.PlainAd;

public class TTFullVideoAd {
    private final String adUnitId;
    private boolean ready;
    private boolean destroyed;

    public TTFullVideoAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadFullAd(AdSlot adSlot, TTFullVideoAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onFullVideoLoadFail(new AdError(40001, "ad unit id is empty"));
                return;
            }
            ready = true;
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showFullAd(Activity activity, TTFullVideoAdListener listener) {
        ready = false;
        boolean shown = new PlainAd() {
            @Override
            protected void onShown() {
                listener.onFullVideoAdShow();
            }

            @Override
            protected void onWatched() {
                listener.onVideoComplete();
            }

            @Override
            protected void onClicked() {
                listener.onFullVideoAdClick();
            }

            @Override
            protected void onClosed(boolean watched) {
                if (!watched) {
                    listener.onSkippedVideo();
                }
                listener.onFullVideoAdClosed();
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
