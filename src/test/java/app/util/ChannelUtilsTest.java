/*
 * Robolectric test of how the huawei channel's restriction reacts to its remote config and what
 * that does to the splash screen. It first writes "huawei" into the CHANNEL metadata Robolectric
 * keeps for the package, so the app reports that channel, and checks the state before any config
 * has loaded. It then serves two config bodies in turn through ApiStandIn and runs
 * RemoteConfigLoader as the splash does. Each time it polls until the restriction settles. Last,
 * it builds SplashActivity and reads which activity it starts. The ApiStandIn is shared by the
 * class and started and stopped once around all tests.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obtetro.coloringbynumber.SplashActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.config.RemoteConfigLoader;
import standin.api.ApiStandIn;

/**
 * The store-review restriction of the huawei channel: restricted until the channel's remote
 * config says the review is over, restricted again while it says "2" (in review); a restricted
 * channel goes from the splash screen straight home, without the splash ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    /**
     * The address RemoteConfigLoader fetches for this channel; loadConfig registers each test body
     * at it before starting the loader.
     */
    private static final String HUAWEI_CONFIG = "http://cdn.example/paintbynumber/config/hlts_ad_config.json";
    /**
     * Static so one server serves the whole class; each serve call replaces the body answered at
     * an address.
     */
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
    public void huaweiIsRestrictedWhileInReview() throws Exception {
        // Written into Robolectric's package info before anything reads it, so the following
        // assertion sees the channel's state with no config loaded yet.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "huawei");
        assertTrue(ChannelUtils.isChannelRestricted(app));

        // Value 1 lifts the restriction and value 2 brings it back; the expected argument only
        // tells loadConfig when to stop polling, while the assertion checks what was actually
        // reached.
        assertFalse(loadConfig("{\"huawei\": 1}", false));
        assertTrue(loadConfig("{\"huawei\": 2}", true));

        // A returning user who allowed the phone permission and has splash ads on, so reaching
        // TemplateActivity shows the splash ad was skipped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPrefs.setFirstSession(app, false);
        AppPrefs.setShowSplashAd(app, true);
        assertEquals(TemplateActivity.class.getName(), leaveSplash());
    }

    /** Runs the remote config as the splash screen does and returns the restriction it leads to. */
    private boolean loadConfig(String json, boolean expected) throws InterruptedException {
        // Served before the loader starts, so its fetch gets this body and not the previous test
        // step's.
        api.serve(HUAWEI_CONFIG, "application/json", json.getBytes(StandardCharsets.UTF_8));
        new RemoteConfigLoader(app).start();
        // Up to 100 rounds, each advancing the main looper's clock by 100 ms and sleeping 20 ms of
        // wall time so the fetch on its own thread can finish; it stops early once the restriction
        // equals expected, otherwise it returns whatever value was reached.
        for (int i = 0; i < 100 && ChannelUtils.isChannelRestricted(app) != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return ChannelUtils.isChannelRestricted(app);
    }

    /** Starts the splash screen and returns the screen it moves on to. */
    private static String leaveSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Pops started intents until one names a component, so intents that leave the app are
        // passed over; 100 rounds of 100 ms looper time at most.
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }
}
