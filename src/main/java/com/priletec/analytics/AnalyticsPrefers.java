/*
 * Stores two strings under fixed keys in the file named by USER_PROPERTY_FILE. Both setters go
 * through getSharedPreferences, so they always share that file.
 */
package com.priletec.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the attribution network and the advertising id in one private SharedPreferences file, as
 * com.priletec.ads.AdsPrefers does for the ad counters. Writes use apply().
 */
public class AnalyticsPrefers {

    public static String USER_PROPERTY_FILE = "KKAnalytics_User_property";
    public static final String TRACK_NETWORK = "TRACK_NETWORK";
    public static final String USER_IDFA = "USER_IDFA";

    public static void setTrackNetwork(Context context, String network) {
        // apply returns before the write reaches disk, and a null value removes the key.
        getSharedPreferences(context).edit().putString(TRACK_NETWORK, network).apply();
    }

    public static void setUserIDFA(Context context, String idfa) {
        getSharedPreferences(context).edit().putString(USER_IDFA, idfa).apply();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Going through the application context keeps a passed Activity from being held, and any
        // context leads to the same file.
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }
}
