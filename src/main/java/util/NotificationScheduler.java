/*
 * Schedules a one-off NotificationWorker run through WorkManager under a single unique work name.
 */
package util;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obtetro.coloringbynumber.notificationComponent.NotificationWorker;

import java.util.concurrent.TimeUnit;

import app.util.AppUtils;

/**
 * Queues the daily reminder. There is one pending reminder at a time: scheduling again replaces
 * it, so the reminder comes the given delay after the latest call.
 */
public class NotificationScheduler {

    /**
     * The shared name ties all calls together: with REPLACE, scheduling 24 hours and calling again
     * an hour later leaves one reminder, due 24 hours after the second call.
     */
    public static final String WORK_NAME = "daily_notification";

    public static void schedule(long delay, TimeUnit unit) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delay, unit)
                .build();
        WorkManager.getInstance(AppUtils.getApplication())
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }
}
