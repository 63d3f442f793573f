/*
 * Robolectric test of whether the splash screen starts the splash ad or goes straight home. For
 * the whole class, ApiStandIn serves the config file from its data folder with isShowSplashAd
 * switched to "true". Before each test, preferences describe a returning user with splash ads on.
 * The test then moves the no-ad end time with NetworkUtils.setExpireTime and builds a new
 * SplashActivity for each case, reading which activity it starts.
 */
package com.obtetro.coloringbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.util.AppPrefs;
import app.util.NetworkUtils;
import standin.api.ApiStandIn;

/**
 * Leaving the splash screen: a user in a no-ad period (the Mickey task's reward, kept as
 * its end time) goes straight to the home screen without the splash ad; once the period is over
 * the user is ordinary again and sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityAdTest {

    private static ApiStandIn api;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
        // Read relative to the working directory; the flag is flipped by plain text replacement,
        // so if that exact string, spacing included, is absent, the body is served unchanged.
        String config = new String(Files.readAllBytes(Paths.get(
                "stubs/standin/data/hosts/cdn.example/paintbynumber/cfg/config.json")), StandardCharsets.UTF_8);
        api.serve("http://cdn.example/paintbynumber/cfg/config.json", "application/json",
                config.replace("\"isShowSplashAd\": \"false\"", "\"isShowSplashAd\": \"true\"").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void returningUser() {
        // The same returning user for each test: phone permission allowed, first session over,
        // splash ads on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPrefs.setFirstSession(app, false);
        AppPrefs.setShowSplashAd(app, true);
    }

    @Test
    public void noAdPeriodSkipsTheSplashAdUntilItEnds() throws Exception {
        // The baseline with no end time stored: the splash ad.
        assertEquals(SplashAdActivity.class.getName(), leaveSplash());

        // 24 × 3600 × 1000 = 86,400,000 ms ahead, stored as a decimal string; the long literal
        // keeps the product in long arithmetic.
        NetworkUtils.setExpireTime(String.valueOf(System.currentTimeMillis() + 24L * 3600 * 1000));
        assertEquals(TemplateActivity.class.getName(), leaveSplash());
        assertTrue(AppPrefs.isSpecialUser(app));

        // An end time 1 s in the past; leaving the splash must also clear the stored time and the
        // special-user flag.
        NetworkUtils.setExpireTime(String.valueOf(System.currentTimeMillis() - 1000));
        assertEquals(SplashAdActivity.class.getName(), leaveSplash());
        assertFalse(AppPrefs.isSpecialUser(app));
        assertNull(NetworkUtils.getExpireTime());
    }

    /** Starts the splash screen and returns the screen it moves on to. */
    private static String leaveSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Intents with no component are dropped inside the loop; 100 rounds of 100 ms looper time
        // and 10 ms wall sleep at most.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null;
            }
        }
        return next.getComponent().getClassName();
    }
}
