/*
 * Keeps the Application passed to init in a static field for the rest of the process.
 */
package app.util;

import android.app.Application;

/**
 * Route helper. The app calls only init, from Application.onCreate, which keeps the Application
 * that routes are opened from.
 */
public class RouteUtils {

    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
