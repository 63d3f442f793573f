// Stand-in for the GroMore mediation SDK: a splash ad. It loads a plain ad (at once unless
// loadMillis says otherwise) and, shown in its container, ends by itself after its play time or
// earlier through its skip mark.
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.PlainAd;

public class TTSplashAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTSplashAdListener listener;
    private boolean loaded;

    public TTSplashAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Time the plain ad takes to load: none, unless a run sets it to play a slow network. A load
     * that would take timeoutMillis or longer ends in onAdLoadTimeout then.
     */
    public static long loadMillis;

    /**
     * The fallback is never read here; in the real SDK it names the network app and unit the
     * splash loads from when the mediation config cannot be had.
     */
    public void loadAd(AdSlot adSlot, PangleNetworkRequestInfo fallback, TTSplashAdLoadCallback callback, int timeoutMillis) {
        if (loadMillis >= timeoutMillis) {
            handler.postDelayed(callback::onAdLoadTimeout, timeoutMillis);
            return;
        }
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onSplashAdLoadFail(new AdError(40001, "ad unit id is empty"));
                return;
            }
            loaded = true;
            callback.onSplashAdLoadSuccess();
        }, loadMillis);
    }

    public void showAd(FrameLayout container) {
        if (!loaded || container == null) {
            return;
        }
        FrameLayout view = PlainAd.createView(container.getContext(), "跳过");
        Runnable end = () -> {
            container.removeView(view);
            if (listener != null) {
                listener.onAdDismiss();
            }
        };
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        view.getChildAt(1).setOnClickListener(v -> {
            handler.removeCallbacks(end);
            container.removeView(view);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow();
        }
        handler.postDelayed(end, PlainAd.PLAY_MILLIS);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
