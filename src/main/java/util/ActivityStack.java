/*
 * Tracks live activities through the application's lifecycle callbacks. Creation appends the
 * activity to a shared static list and destruction removes that same instance; the other callbacks
 * do nothing.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are created and not yet destroyed, oldest first. It sees them once
 * register has been called from the Application.
 */
public class ActivityStack {

    /**
     * getActivities returns this very list, so callers see later additions and removals as they
     * happen.
     */
    public static final List<Activity> activities = new ArrayList<>();

    public static List<Activity> getActivities() {
        return activities;
    }

    /**
     * Each call adds another callback. Two calls list every activity twice, and each destroy
     * callback removes one of the two entries.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }
}
