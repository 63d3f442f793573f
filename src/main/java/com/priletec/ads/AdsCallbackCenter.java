/*
 * Static sink for ad-module messages. Each message is logged under TAG at debug level, the
 * advertising id is also kept in googleId for later reads, and nothing is forwarded anywhere else.
 */
package com.priletec.ads;

import android.util.Log;

/**
 * Where the ads module reports each ad event by name (INIT_ADS, REWARD_COMPLETE, SPLASH_LOADED,
 * ...) and the advertising id. The app has no engine behind it, so the events are logged; the app
 * itself follows ads through AdController.
 */
public class AdsCallbackCenter {

    public static final String TAG = "AdsCallbackCenter";

    /**
     * The last advertising id reported, or null before the first.
     */
    public static String googleId;

    public static void sendMessageToEngine(String message) {
        Log.d(TAG, message);
    }

    public static void sendGoogleId(String id) {
        // Each call overwrites the previous id, null included.
        googleId = id;
        Log.d(TAG, "googleId " + id);
    }
}
