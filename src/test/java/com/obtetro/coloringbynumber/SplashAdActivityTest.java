/*
 * Robolectric tests of SplashAdActivity, with ApiStandIn serving the config file with
 * isShowSplashAd switched to "true". Before each test TTSplashAd.loadMillis is raised to 10 s, and
 * it is set back to 0 afterwards because the field is static. The cold-start test follows a
 * returning user from SplashActivity to SplashAdActivity. It checks that nothing is started
 * shortly before LOAD_TIMEOUT, and that shortly after it TemplateActivity is started and the ad
 * screen finishes. The background test moves TemplateActivity through stop and restart while the
 * ActivityManager reports the process as cached and then in the foreground. It checks that
 * splashView is attached after the return and detached again 1.2 s later. idle advances the looper
 * in 100 ms steps.
 */
package com.obtetro.coloringbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.bytedance.msdk.api.splash.TTSplashAd;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import app.util.AppPrefs;
import standin.api.ApiStandIn;

/** The splash ad of a cold start and of a return from the background. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    /**
     * The config address the splash fetches; startApi serves the edited file at it.
     */
    private static final String CONFIG = "http://cdn.example/paintbynumber/cfg/config.json";
    private static ApiStandIn api;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
        // The remote config turns the splash ad on.
        String config = new String(Files.readAllBytes(
                Paths.get("stubs/standin/data/hosts/cdn.example/paintbynumber/cfg/config.json")), StandardCharsets.UTF_8);
        api.serve(CONFIG, "application/json",
                config.replace("\"isShowSplashAd\": \"false\"", "\"isShowSplashAd\": \"true\"").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void slowAds() {
        // The ad network answers slower than the screens wait.
        TTSplashAd.loadMillis = 10_000;
    }

    @After
    public void fastAds() {
        // Reset after each test because the static value would otherwise carry over to later
        // tests.
        TTSplashAd.loadMillis = 0;
    }

    @Test
    public void slowSplashAdTimesOutToMainScreen() throws InterruptedException {
        // A returning user who allowed the phone permission on the first run, with splash ads on.
        AppPrefs.setFirstSession(app, false);
        AppPrefs.setShowSplashAd(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built with the launcher intent; 1.5 s of looper time lets the splash decide where to go.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());

        Activity ad = Robolectric.buildActivity(SplashAdActivity.class, next).setup().get();
        // Just before the timeout nothing is started; 400 ms more passes it by 200 ms, while the
        // ad's 10 s load is still far off, so only the timeout explains the move.
        idle(SplashAdActivity.LOAD_TIMEOUT - 200);
        assertNull(shadowOf(ad).getNextStartedActivity());
        idle(400);
        next = shadowOf(ad).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void returnFromBackgroundShowsTheOverlayUntilItsTimeout() throws InterruptedException {
        // The start screens' time: the app notes the screen in front from 5 s after its start on.
        idle(5500);
        // The main screen is built directly, without going through the splash screens.
        ActivityController<TemplateActivity> main = Robolectric.buildActivity(TemplateActivity.class).setup();
        idle(1000);
        // The process is reported as background before stop and as foreground before restart, so
        // whatever the app asks the ActivityManager during those calls sees the matching state.
        inForeground(false);
        main.pause().stop();
        inForeground(true);
        main.restart().start().resume();
        // Taken right after resume, so the same view is checked at both times.
        View overlay = main.get().splashView;
        idle(300);
        assertTrue(overlay.isAttachedToWindow());
        idle(900);
        assertFalse(overlay.isAttachedToWindow());
    }

    /** The app's process as the system reports it: in front, or gone to the background. */
    private void inForeground(boolean front) {
        // A one-process list for this package and pid, with importance FOREGROUND or CACHED.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static void idle(long millis) throws InterruptedException {
        // Rounds up to whole 100 ms steps, so 1500 runs 15 steps; the 5 ms wall sleep each step
        // gives background threads a moment.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
