// Stand-in for the ThinkingData analytics SDK: keeps the events and user properties it is given on
// the device (events in memory, ids and properties in SharedPreferences) and sends nothing.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static boolean trackLog;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private int startedActivities;

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    private ThinkingAnalyticsSDK(Context context, String appId) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("thinkingdata_" + appId, Context.MODE_PRIVATE);
        if (!prefs.contains("distinct_id")) {
            prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
        }
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        synchronized (INSTANCES) {
            ThinkingAnalyticsSDK instance = INSTANCES.get(appId);
            if (instance == null) {
                instance = new ThinkingAnalyticsSDK(context, appId);
                INSTANCES.put(appId, instance);
            }
            return instance;
        }
    }

    /** serverUrl is where the real SDK uploads; nothing is uploaded here. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(context, appId);
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return prefs.getString("distinct_id", "");
    }

    public void identify(String distinctId) {
        prefs.edit().putString("distinct_id", distinctId).apply();
    }

    public void login(String accountId) {
        prefs.edit().putString("account_id", accountId).apply();
    }

    public void logout() {
        prefs.edit().remove("account_id").apply();
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    /** Keeps the event with the super properties, the ids, its time and, when timed, its duration. */
    public synchronized void track(String eventName, JSONObject properties) {
        // The real SDK also stamps each event with preset device, OS and network properties; this
        // stub records only the name, the ids, the time, the super properties and any duration.
        try {
            JSONObject event = new JSONObject();
            JSONObject merged = read("super_properties");
            if (properties != null) {
                copy(properties, merged);
            }
            Long start = timedEvents.remove(eventName);
            if (start != null) {
                merged.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
            event.put("#event_name", eventName);
            event.put("#time", System.currentTimeMillis());
            event.put("#distinct_id", getDistinctId());
            event.put("#account_id", prefs.getString("account_id", null));
            event.put("properties", merged);
            // The queue a real upload would send; the oldest events go first when it is full.
            if (events.size() >= 1000) {
                events.remove(0);
            }
            events.add(event);
            if (trackLog) {
                Log.i("ThinkingAnalyticsSDK", event.toString());
            }
        } catch (JSONException ignored) {
        }
    }

    /** The next track of this event gets the time since now as #duration. */
    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void setSuperProperties(JSONObject superProperties) {
        JSONObject stored = read("super_properties");
        copy(superProperties, stored);
        write("super_properties", stored);
    }

    public synchronized void unsetSuperProperty(String key) {
        JSONObject stored = read("super_properties");
        stored.remove(key);
        write("super_properties", stored);
    }

    public synchronized void user_set(JSONObject properties) {
        JSONObject user = read("user_properties");
        copy(properties, user);
        write("user_properties", user);
    }

    /** Sets only the properties the user does not have yet. */
    public synchronized void user_setOnce(JSONObject properties) {
        JSONObject user = read("user_properties");
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!user.has(key)) {
                put(user, key, properties.opt(key));
            }
        }
        write("user_properties", user);
    }

    /** Adds the numbers to the user's numeric properties. */
    public synchronized void user_add(JSONObject properties) {
        JSONObject user = read("user_properties");
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The real SDK sends a user_add event and does the sum on its server; here the sum is
            // made at once on the device, and a missing or non-numeric value counts as 0, so 3
            // plus 2 gives 5.
            put(user, key, user.optDouble(key, 0) + properties.optDouble(key, 0));
        }
        write("user_properties", user);
    }

    public synchronized void user_delete() {
        // The real SDK sends a user_del event that deletes the user on its server; here only the
        // locally kept properties go, and the distinct and account ids stay.
        prefs.edit().remove("user_properties").apply();
    }

    /** Install once per device, start when the app comes to the front, end when it leaves, crash. */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        if (eventTypes.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install");
        }
        if (appContext instanceof Application && (eventTypes.contains(AutoTrackEventType.APP_START) || eventTypes.contains(AutoTrackEventType.APP_END))) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (startedActivities++ == 0 && eventTypes.contains(AutoTrackEventType.APP_START)) {
                        track("ta_app_start");
                        timeEvent("ta_app_end");
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (--startedActivities == 0 && eventTypes.contains(AutoTrackEventType.APP_END)) {
                        track("ta_app_end");
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        if (eventTypes.contains(AutoTrackEventType.APP_CRASH)) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                JSONObject properties = new JSONObject();
                put(properties, "#app_crashed_reason", Log.getStackTraceString(error));
                // The real SDK saves events to a local store before it uploads them, so a crash
                // event outlives the process; here the event is held only in memory and is lost
                // when the process dies.
                track("ta_app_crash", properties);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
    }

    private JSONObject read(String key) {
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void write(String key, JSONObject value) {
        prefs.edit().putString(key, value.toString()).apply();
    }

    private static void copy(JSONObject from, JSONObject to) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(to, key, from.opt(key));
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
