// Stand-in part of the GroMore mediation SDK (no class of the real SDK): what the full-screen units
// (rewarded and full-screen video) share: a load that answers on the main looper, and readiness
// until the ad is shown or the unit destroyed.
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

public abstract class FullScreenUnit {
    private final String adUnitId;
    private boolean ready;
    private boolean destroyed;

    protected FullScreenUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Fails with 40001 when the unit id is empty, else the unit is ready; nothing once destroyed. */
    protected void load(Runnable loaded, Consumer<AdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                failed.accept(new AdError(40001, "ad unit id is empty"));
                return;
            }
            ready = true;
            loaded.run();
        });
    }

    /** Called as the ad is shown: a loaded ad shows once. */
    protected void markShown() {
        ready = false;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
