/*
 * Checks that the remote start-up configuration ends up in AppPrefs, AdTestPrefs and GameConfig.
 * It runs under Robolectric against an ApiStandIn server that is started once per class and reset
 * after every test. The first test launches SplashActivity with the launcher intent and polls
 * until the prefs hold the fetched values. The second serves hand-written config.json bodies at
 * CONFIG_URL and runs RemoteConfigLoader directly, changing the stored random index and the test
 * switch to see which purchase list is stored. Both tests depend on await, which keeps running
 * main-looper tasks while the test thread polls.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtetro.coloringbynumber.SplashActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.util.AdTestPrefs;
import app.util.AppPrefs;
import app.util.GameConfig;
import standin.api.ApiStandIn;

/** The start-up configuration that the splash screen fetches from the CDN into the prefs. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigLoaderTest {

    /**
     * fetchPurchases registers its body at this address, so the second test relies on the loader
     * requesting exactly this URL.
     */
    private static final String CONFIG_URL = "http://cdn.example/paintbynumber/cfg/config.json";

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

    @After
    public void forgetAnswers() {
        // Clears what serve registered, so one test's config.json cannot answer a request in the
        // next test.
        api.reset();
    }

    @Test
    public void splashFetchesEveryConfigIntoThePrefs() throws InterruptedException {
        // setup() takes the splash through its lifecycle to resumed; the fetches finish
        // asynchronously afterwards, hence the polling that follows.
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

        // The configs come from separate requests, so the test waits on values from each of them
        // at once before asserting the rest.
        await(() -> AppPrefs.getProgressHintDuration(app) == 10 && AppPrefs.getBrushUseTime() == 3
                && AppPrefs.getEditGiftShowTime(app) == 3 && AppPrefs.getShowPopReward(app) == 0
                && AppPrefs.getPalmistryPicChangeTime(app) == 10 && AppPrefs.getAwardHintCount143(app) == 1);
        // cfg/config.json: banner, splash-ad switch and the store's purchase list
        assertTrue(AppPrefs.getBannerJson(app).contains("garden.json"));
        assertTrue(AppPrefs.getPurchaseJson(app).contains("hint_80_noAd"));
        // abtest/remoteConfig.json
        assertTrue(AppPrefs.isStartNewbiePic());
        assertEquals("点一下色块就能上色^双指可以放大图片", GameConfig.getTips());
        assertEquals(3, AdTestPrefs.getEditHintScaleCount(app));
        // abtest/AN_abtest.json (a new user gets the week-card group) and toolVersionConfig.json
        assertEquals(0, AppPrefs.getWeekCardAbTest(app));
        assertEquals(1, AppPrefs.getEditGiftCount(app));
        assertEquals(TimeZone.getDefault().getID(), AppPrefs.getAppTimeZone(app));
    }

    @Test
    public void purchaseListFollowsTheStoreTestGroup() throws InterruptedException {
        // A shared config.json prefix left open, so each call appends its own isStartPurchaseTest
        // value and the closing brace.
        String lists = "{\"purchase711\":[{\"purchaseSku\":\"p711\"}],\"purchaseNewTool\":[{\"purchaseSku\":\"pNew\"}],"
                + "\"purchaseTest\":[[{\"purchaseSku\":\"pTest\"}]],\"adConfig\":{},\"banner\":{},"
                + "\"isShowSplashAd\":\"true\",\"progressHintDuration\":5,";
        // store test on: a user drawn at 50 or more gets the test list, below 50 the usual one
        AppPrefs.setRandomIndex(app, 70);
        // With the test on, the stored index 70 is at or above 50, so the first sku comes from
        // purchaseTest.
        assertEquals("pTest", fetchPurchases(lists + "\"isStartPurchaseTest\":\"true\"}"));
        assertTrue(AppPrefs.isShowSplashAd(app));
        AppPrefs.setRandomIndex(app, 10);
        assertEquals("p711", fetchPurchases(lists + "\"isStartPurchaseTest\":\"true\"}"));
        // The loader records the draw it used under the purchase key, here 10.
        assertEquals(10, AppPrefs.getRandomIndexPurchase(app));
        // test off: the draw is forgotten; a new user on the new tool gets the new-tool list
        assertEquals("pNew", fetchPurchases(lists + "\"isStartPurchaseTest\":\"false\"}"));
        assertEquals(-1, AppPrefs.getRandomIndexPurchase(app));
        // Once the new-user flag is cleared, the usual purchase711 list is chosen even with the
        // test off.
        AppPrefs.setNewUser220(false);
        assertEquals("p711", fetchPurchases(lists + "\"isStartPurchaseTest\":\"false\"}"));
    }

    /** Serves this config.json, runs the loader and answers the first purchase sku it stores. */
    private String fetchPurchases(String config) throws InterruptedException {
        api.serve(CONFIG_URL, "application/json", config.getBytes(StandardCharsets.UTF_8));
        // Emptying the stored list first lets the await below tell this run's result from the
        // previous call's result.
        AppPrefs.setPurchaseJson(app, "");
        new RemoteConfigLoader(app).start();
        await(() -> !AppPrefs.getPurchaseJson(app).isEmpty());
        // The greedy leading .* captures the last purchaseSku in the stored JSON, and each list
        // here holds one sku. If nothing matches, the whole JSON is returned and the caller's
        // equality check fails.
        return AppPrefs.getPurchaseJson(app).replaceAll(".*\"purchaseSku\":\"(\\w+)\".*", "$1");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round that still fails checks the 10 s deadline, runs the tasks due on the main
        // looper, then sleeps 20 ms so background work can post back.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
