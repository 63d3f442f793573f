/*
 * Application subclass for the tests that rebuilds process-wide state before the app's own
 * onCreate.
 */
package com.obtetro.coloringbynumber;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.priletec.ads.AdController;
import com.priletec.ads.AdsManager;
import com.priletec.ads.TTAdManagerHolderBid;

import java.lang.reflect.Field;
import java.util.Map;

import ads.AdEligibility;

/**
 * The app's Application as Android starts it. On a device the manifest's androidx.startup
 * provider initialises WorkManager before Application.onCreate; Robolectric runs no provider, so
 * this does the provider's part first. A device process has one set of app directories; Robolectric
 * gives each test new ones but keeps FileProvider's static cache of the old paths, so that is
 * emptied too, and the ads module's singletons, so each test's app starts with none of an earlier
 * test's screens, listeners or ads, as a new process does.
 */
public class HostApplication extends PaintByNumberApplication {

    @Override
    public void onCreate() {
        // Runs before super.onCreate so WorkManager is ready before any of the app's start code.
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        try {
            // The private static map is reached by reflection; if the field is missing, setup
            // fails at once with IllegalStateException instead of running with stale paths.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Cleared before super.onCreate, so the app's start builds these singletons anew and drops
        // the previous test's listener.
        TTAdManagerHolderBid.sInit = false;
        AdsManager.instance = null;
        AdController.instance = null;
        AdEligibility.listening = false;
        AdEligibility.callbackRef = null;
        super.onCreate();
    }
}
