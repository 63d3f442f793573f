/*
 * Shared start path for tests that need the app's main screen. It builds SplashActivity from an
 * intent, then waits on the HTTP client's dispatcher until the config fetch has been answered.
 * Next it runs 1.5 s, taps the consent popup's allow button, and grants and answers any permission
 * request by hand. It then follows up to five started activities until a TemplateActivity is
 * built. The run and waitFor methods advance the main looper's clock and the wall clock together
 * in 50 ms steps, so work on background threads keeps pace with delays posted to the looper; tests
 * also call them after start returns.
 */
package com.obtetro.coloringbynumber;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.util.HttpClient;
import okhttp3.Dispatcher;

/**
 * A user's start of the app, as the tests of each job begin it: the launcher's intent (or a
 * link's) to SplashActivity, whose remote config fetch runs while the first run's consent is read;
 * "allow" is tapped and the permission granted as a user does, and each screen the app starts is
 * followed until the main screen. The main looper runs at the pace of the wall clock meanwhile,
 * once the config fetch has been answered.
 */
public final class Launcher {

    private Launcher() {
    }

    /** Starts the app from its launcher icon and returns the main screen it reaches. */
    public static TemplateActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent; start(Intent) builds SplashActivity with it whatever
        // component it names.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens a paintbynumber:// link, as the browser hands it to the app. */
    public static TemplateActivity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent to SplashActivity that carries the link as its data, so no intent
        // resolution is needed.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName())
                .setClassName(app, SplashActivity.class.getName()));
    }

    private static TemplateActivity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The fetch is answered first, then 1.5 s of both clocks lets the consent popup appear.
        awaitConfig();
        run(1500);
        PopupWindow consent = shadowOf(app).getLatestPopupWindow();
        // No popup, or one no longer showing (a user past the first run), leaves allow null, and
        // the consent and permission steps are skipped.
        View allow = consent == null || !consent.isShowing() ? null : consent.getContentView().findViewById(
                app.getResources().getIdentifier("btn_allow", "id", app.getPackageName()));
        if (allow != null) {
            allow.performClick();
            // Robolectric records a permission request instead of showing a dialog and never
            // answers it, so the test grants the permissions and delivers an all-granted result.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                // Pops the dialog's intent, so the screen-following loop below does not take it
                // for the next screen.
                shadowOf(activity).getNextStartedActivity(); // the system's permission screen
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
        }
        // Each screen waits up to 200 rounds of 50 ms (10 s) for a started intent, builds that
        // activity with the intent and continues from it; after five screens without
        // TemplateActivity the start fails.
        for (int screen = 0; screen < 5; screen++) {
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                run(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull("no screen after " + activity.getClass().getName(), next);
            try {
                // The intent must name a component; asSubclass throws if that class is not an
                // Activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (activity instanceof TemplateActivity) {
                // 500 ms more so the main screen's first posted work has run before the caller
                // uses it.
                run(500);
                return (TemplateActivity) activity;
            }
        }
        throw new AssertionError("the main screen was not reached");
    }

    /**
     * The network answers the splash's config fetch within the splash's wait: the main looper runs
     * what is due, its clock held, until the app's HTTP client has been quiet for 150 ms (10 s at
     * most).
     */
    private static void awaitConfig() {
        Dispatcher calls = HttpClient.getClient().dispatcher();
        // quiet counts polls in a row with no running or queued call, and any call resets it to 0;
        // three quiet polls (150 ms) or 200 polls (10 s) end the loop; idle runs only what is due
        // now, so the looper's clock stays put while the fetch is pending.
        for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last answer posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper at the wall clock's pace until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // Returns at once if the condition already holds; otherwise the assertion fails after 200
        // rounds of 50 ms.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper for this many milliseconds of the wall clock and of its own. */
    public static void run(long millis) {
        // Whole 50 ms steps, so a value that is not a multiple rounds up: 120 runs three steps,
        // 150 ms of each clock.
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
