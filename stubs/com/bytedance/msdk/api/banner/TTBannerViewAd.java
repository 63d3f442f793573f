// Stand-in for the GroMore mediation SDK: a banner ad. It loads a plain 320x50 dp banner at once,
// reports it shown when it is on screen and clicked when tapped; its close mark removes it.
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.PlainAd;

public class TTBannerViewAd {
    private final Activity activity;
    private final String adUnitId;
    private boolean allowShowCloseBtn;
    private TTAdBannerListener listener;
    private FrameLayout bannerView;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /** Seconds between new banners; every plain banner is the same, so nothing is reloaded. */
    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowShowCloseBtn = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot adSlot, TTAdBannerLoadCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId) || activity == null) {
                callback.onAdFailedToLoad(new AdError(40001, "ad unit id is empty"));
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            FrameLayout view = PlainAd.createView(activity, allowShowCloseBtn ? "✕" : "");
            view.setMinimumWidth((int) (320 * density));
            view.setMinimumHeight((int) (50 * density));
            // A tap here only reports onAdClicked and opens no landing page, so onAdOpened and
            // onAdLeftApplication, which the real SDK reports when a click opens a page or leaves
            // the app, never come from this stub.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked();
                }
            });
            view.getChildAt(1).setOnClickListener(v -> {
                removeView();
                if (listener != null) {
                    listener.onAdClosed();
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    view.removeOnAttachStateChangeListener(this);
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            bannerView = view;
            callback.onAdLoaded();
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        removeView();
        bannerView = null;
        listener = null;
    }

    private void removeView() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }
}
