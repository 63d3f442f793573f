/*
 * Runs the main process's start-up registrations in order: the activity stack first, then the
 * reminder schedule.
 */
package launch;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import util.ActivityStack;
import util.NotificationScheduler;

/**
 * Start-up work of the main process, run from Application.onCreate.
 */
public class LaunchTasks {

    /**
     * One day is passed as 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    public static void run(Application application) {
        // The notification receiver asks the stack whether any screen is open.
        ActivityStack.register(application);
        // The daily reminder comes a day after the latest launch.
        NotificationScheduler.schedule(24 * 60 * 60 * 1000L, TimeUnit.MILLISECONDS);
    }
}
