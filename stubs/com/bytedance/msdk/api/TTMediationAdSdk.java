// Stand-in for the GroMore mediation SDK: initialisation. The mediation config (here: plain ads
// for every unit) is ready on the main thread right after initialize, and the registered
// callbacks are told then.
package com.bytedance.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTMediationAdSdk {
    private static final List<TTSettingConfigCallback> CALLBACKS = new ArrayList<>();
    private static boolean configLoaded;

    public static void initialize(Context context, TTAdConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            configLoaded = true;
            for (TTSettingConfigCallback callback : new ArrayList<>(CALLBACKS)) {
                callback.configLoad();
            }
        });
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    public static void unregisterConfigCallback(TTSettingConfigCallback callback) {
        CALLBACKS.remove(callback);
    }

    /** Readies the Unity network's banners; plain banners need nothing. */
    public static void initUnityForBanner(Activity activity) {
    }
}
