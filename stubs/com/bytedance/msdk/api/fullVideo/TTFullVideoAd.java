// Stand-in for the GroMore mediation SDK: a full-screen video (interstitial) ad. It loads a plain
// ad at once; watched to the end it completes, closed earlier it is skipped.
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.FullScreenUnit;
import com.bytedance.msdk.api.PlainAd;

public class TTFullVideoAd extends FullScreenUnit {

    public TTFullVideoAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void loadFullAd(AdSlot adSlot, TTFullVideoAdLoadCallback callback) {
        load(() -> {
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, callback::onFullVideoLoadFail);
    }

    public void showFullAd(Activity activity, TTFullVideoAdListener listener) {
        markShown();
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
}
