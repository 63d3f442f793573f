/*
 * Tests the daily reminder's WorkManager scheduling and its notification. pending() finds the
 * single unique work under NotificationScheduler.WORK_NAME and checks its stored initial delay.
 * remind() runs NotificationWorker.doWork directly and returns the notification posted under id
 * 10. The first test compares work ids before and after a reminder. The second clears
 * ActivityStack, sends the content intent, and checks which activity starts with and without an
 * open screen.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.notificationComponent.NotificationWorker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.api.ApiStandIn;

/**
 * Daily reminder: the launch queues one reminder a day out, and each reminder posts its
 * notification and queues the next in place of the one that ran, read from WorkManager's state;
 * its tap opens the splash when no screen is open.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    private static ApiStandIn api;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void launchAndEachReminderKeepOneReminderADayOut() throws Exception {
        // No reminder has run yet, so the one queued entry found here was queued at start.
        WorkInfo launched = pending();

        Notification posted = remind();
        // The content intent targets NotificationClickReceiver rather than a screen, so which
        // screen opens is decided when that receiver runs.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.obtetro.coloringbynumber.notificationComponent.NotificationClickReceiver",
                tap.getComponent().getClassName());

        // pending() again requires a single enqueued entry with a 24 h delay. A new id therefore
        // means the queued work was replaced, not added to.
        assertNotEquals(launched.getId(), pending().getId());
    }

    @Test
    public void tappingTheReminderOpensTheSplashOnlyWhenNoScreenIsOpen() throws Exception {
        // The tap wakes a process with no screen open (the list is static, kept from other tests).
        ActivityStack.getActivities().clear();
        Notification posted = remind();
        // send() delivers the PendingIntent. Idling the main looper lets the receiver run and
        // start its activity.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.obtetro.coloringbynumber.SplashActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With a home screen open, the same tap must start nothing.
        Launcher.start();
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the reminder as WorkManager does and returns the notification it posts. */
    private Notification remind() {
        // The worker runs on the test thread with hand-built parameters: a random id, empty input,
        // no tags and run attempt 0. It also gets a single-thread executor and nulls for the rest.
        ListenableWorker.Result result = new NotificationWorker(app, new WorkerParameters(UUID.randomUUID(),
                Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0,
                Executors.newSingleThreadExecutor(), null, null, null, null)).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        // The notification is looked up under id 10, and a null means nothing was posted there.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(10);
        assertNotNull(posted);
        return posted;
    }

    /** The one reminder queued under the scheduler's name, checked to be due in 24 h. */
    private WorkInfo pending() throws Exception {
        // Blocks for up to 10 s on WorkManager's answer. There must be exactly one entry, and it
        // must still be enqueued.
        List<WorkInfo> infos = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(NotificationScheduler.WORK_NAME).get(10, TimeUnit.SECONDS);
        assertEquals(1, infos.size());
        WorkInfo info = infos.get(0);
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        // Room refuses queries on the main thread.
        long delay = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).initialDelay)
                .get(10, TimeUnit.SECONDS);
        // initialDelay is in milliseconds, so it must be 86 400 000.
        assertEquals(TimeUnit.HOURS.toMillis(24), delay);
        return info;
    }
}
