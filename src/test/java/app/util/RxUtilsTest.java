/*
 * Robolectric test of the answer envelope InitDataLoader checks, driven through ApiStandIn. The
 * answer helper wraps a data part in an object with code, msg and data. Each sync entry point is
 * then run against answers with a wrong code or null data, and the test checks that nothing was
 * stored: no template named "c9", an unchanged timestamp and no newbie flag. Last, a code 6000
 * answer with data is accepted. The sync helper turns the SyncCallback into a "success" or
 * "failure" string. The await helper runs the main looper between polls, so callbacks posted from
 * background threads are delivered.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.sync.InitDataLoader;
import listener.SyncCallback;
import standin.api.ApiStandIn;

/** The API envelope check of the catalogue sync: only code "6000" with data is taken. */
@RunWith(RobolectricTestRunner.class)
public class RxUtilsTest {

    /**
     * The newbie-picture endpoint; the other two addresses come from InitDataLoader's constants.
     */
    private static final String NEWBIE_URL = "http://content.example/api/material/place/update";
    /**
     * A single template whose name "c9" is looked up afterwards to tell whether a body was stored.
     */
    private static final String TEMPLATE = "{\"id\":9,\"name\":\"c9\",\"handle\":1}";

    private static ApiStandIn api;

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void answersWithAnotherCodeOrNoDataAreErrors() throws InterruptedException {
        // The stored timestamp 100 is also the since-value passed to getPatchData; the rejected
        // answer carries 200, so finding 100 afterwards shows the patch was not applied.
        GameConfig.setLatestTimestamp(100L);
        answer(InitDataLoader.RESOURCE_URL, "6001", "{\"latestTimestamp\":200,\"template\":[" + TEMPLATE + "]}");
        assertEquals("failure", sync(callback -> InitDataLoader.getPatchData(callback, "CN", 100L)));
        // Right code but a null data part: still a failure.
        answer(InitDataLoader.RESOURCE_URL, "6000", "null");
        assertEquals("failure", sync(callback -> InitDataLoader.getPatchData(callback, "CN", 100L)));
        assertNull(GreenDaoUtils.queryTemplate("c9"));
        assertEquals(100L, GameConfig.getLatestTimestamp());
        // The newbie list answered with code 5000; a failure must also leave the init flag unset.
        answer(NEWBIE_URL, "5000", "[" + TEMPLATE + "]");
        assertEquals("failure", sync(callback -> InitDataLoader.getNewBiePic(callback, "", "")));
        assertFalse(GameConfig.isInitNewBiePic());
        assertNull(GreenDaoUtils.queryTemplate("c9"));
        // the init fails with a notice and leaves the catalogue empty
        GameConfig.setLatestTimestamp(0L);
        // Code 6002 even though the data names a resource file; getServerInitData gets no
        // callback, so the outcome is read from the toast the app shows.
        answer(InitDataLoader.INIT_URL, "6002", "{\"resourceUrl\":\"http://sync.example/api/base/paintly/package/1714521600000.json.gz\"}");
        InitDataLoader.getServerInitData(null, "CN");
        // Done once any toast text exists; the catalogue must then still hold no template at all.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(GreenDaoUtils.queryAllTemplate().isEmpty());
        // code 6000 with data passes
        answer(NEWBIE_URL, "6000", "[" + TEMPLATE + "]");
        assertEquals("success", sync(callback -> InitDataLoader.getNewBiePic(callback, "", "")));
        assertNotNull(GreenDaoUtils.queryTemplate("c9"));
    }

    /**
     * The data text is pasted in unquoted, so it must already be JSON: an object, an array or
     * null.
     */
    private static void answer(String url, String code, String data) {
        api.serve(url, "application/json", ("{\"code\":\"" + code + "\",\"msg\":\"busy\",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a sync with a callback and answers how it ended. */
    private static String sync(Consumer<SyncCallback> start) throws InterruptedException {
        // Set by whichever callback method runs; await returns at the first value set.
        AtomicReference<String> result = new AtomicReference<>();
        start.accept(new SyncCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round; after 10 s of wall time the assertion fails
        // with "timed out"; otherwise the main looper runs what is due and the thread sleeps 20
        // ms.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
