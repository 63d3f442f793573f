/*
 * Drives the template catalogue sync through StartupTask and InitDataLoader, with answers from the
 * ApiStandIn. Results are checked in the database through GreenDaoUtils and in GameConfig's latest
 * timestamp. The startup test runs the sync twice: the first run loads the catalogue, and the
 * second applies its patch and the newbie pictures. The patch test seeds templates, files, works
 * and a category, then serves one patch whose items use handle 1 for add, 2 for update, 3 for
 * delete and 4 for replace. The package test serves gzipped init packages whose Content-Length is
 * wrong or missing and checks that nothing is stored until the whole package is served.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.database.UserWork;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import app.util.AppPrefs;
import app.util.GameConfig;
import listener.SyncCallback;
import standin.api.ApiStandIn;
import startup.StartupTask;
import z3.SaleType;

/** The template catalogue synced from the API into the database, and the sync's rules. */
@RunWith(RobolectricTestRunner.class)
public class InitDataLoaderTest {

    /**
     * The latest timestamp the first sync ends on; PATCH is the one the second sync ends on.
     */
    private static final long CATALOGUE = 1714521600000L;
    private static final long PATCH = 1717200000000L;
    /**
     * The package URL the served init answer points to, so each round can answer it with a
     * different Content-Length.
     */
    private static final String PACKAGE = "http://sync.example/api/base/paintly/package/test.json.gz";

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
        // Answers are cleared after each test, so one test's served patch or package can't answer
        // the next one's requests.
        api.reset();
    }

    @Test
    public void startupSyncsTheCatalogueThenItsPatchAndNewbiePictures() throws Exception {
        StartupTask.run();
        // The timestamp is written when the catalogue is stored, so it tells the sync has finished
        // before counts are checked.
        await(() -> GameConfig.getLatestTimestamp() == CATALOGUE);
        assertEquals(7, GreenDaoUtils.queryAllTemplate().size());
        assertEquals(3, GreenDaoUtils.queryAllCategory().size());
        assertEquals("type_0", GreenDaoUtils.queryTemplate("t001").getTypeId());
        // No "init" file stays under the files directory after the catalogue is loaded.
        assertFalse(new File(app.getFilesDir(), "init").exists());

        // the next start brings the changes since then; the remote config has turned newbie pictures on
        AppPrefs.getPrefs(app).edit().putBoolean(AppPrefs.startNewbiePic, true).apply();
        StartupTask.run();
        await(() -> GameConfig.getLatestTimestamp() == PATCH && GameConfig.isInitNewBiePic());
        ImgInfo added = GreenDaoUtils.queryTemplate("a007");
        assertEquals("type_0", added.getTypeId());
        assertEquals(1, added.getIsNew());
        // a003 exists before the patch, so its weight 85 comes from an update rather than an
        // insert.
        assertEquals(85, GreenDaoUtils.queryTemplate("a003").getWeight());
        ImgInfo newbie = GreenDaoUtils.queryTemplate("a002");
        // The newbie step marks a002 with the NEWBIE sale type and lifts its weight to 100.
        assertEquals(SaleType.NEWBIE, newbie.getSaleType());
        assertEquals(100, newbie.getWeight());
        // Seven templates from the catalogue plus a007 from the patch give eight.
        assertEquals(8, GreenDaoUtils.queryAllTemplate().size());
    }

    @Test
    public void patchHandlesAddUpdateDeleteAndReplace() throws Exception {
        // The stored timestamp 100 is what patch(100) asks from, and the patch raises it to 200.
        GameConfig.setLatestTimestamp(100L);
        // Progress 0.5 marks a picture as painted and 0 as unpainted: b1, b3 and b4 are painted,
        // b2 and b5 are not.
        GreenDaoUtils.insertTemplate(template(1L, "b1", 0.5f));
        GreenDaoUtils.insertTemplate(template(2L, "b2", 0f));
        GreenDaoUtils.insertTemplate(template(3L, "b3", 0.5f));
        GreenDaoUtils.insertTemplate(template(4L, "b4", 0.5f));
        GreenDaoUtils.insertTemplate(template(5L, "b5", 0f));
        // b3's files and b4's files are created so that delete and replace can be seen removing
        // them; each createNewFile must report a new file.
        File[] files = {new File(app.getFilesDir(), "b3"), new File(app.getFilesDir(), "b3paint"),
                new File(app.getFilesDir(), "b4.svg"), new File(app.getFilesDir(), "b4paint")};
        for (File file : files) {
            assertTrue(file.createNewFile());
        }
        GreenDaoUtils.insertUserWork(work("b3"));
        GreenDaoUtils.insertUserWork(work("b4"));
        // Category "9" exists only to be removed by the patch's handle 3.
        ServerCategory gone = new ServerCategory();
        gone.id = "9";
        GreenDaoUtils.insertCategory(gone);

        // Every item carries the same saleType 4, weight 77, sequence 66, urls and active time;
        // only id, name and handle change, so each assert tells which handle applied.
        String item = "{\"id\":%d,\"name\":\"%s\",\"handle\":%d,\"saleType\":4,\"weight\":77,\"sequence\":66,"
                + "\"contentUrl\":\"http://cdn.example/new.svg\",\"thumbnailUrl\":\"http://cdn.example/new.png\","
                + "\"activeTime\":\"2024-06-01 00:00:00\"}";
        // Handles: b1 and b2 update, b3 delete, b4 replace, b5 and b6 add, b7 update of an unknown
        // name; category 9 is deleted and category 8 added.
        String patch = "{\"code\":\"6000\",\"msg\":\"ok\",\"data\":{\"latestTimestamp\":200,\"template\":["
                + String.format(item, 1, "b1", 2) + "," + String.format(item, 2, "b2", 2) + ","
                + String.format(item, 3, "b3", 3) + "," + String.format(item, 4, "b4", 4) + ","
                + String.format(item, 5, "b5", 1) + "," + String.format(item, 6, "b6", 1) + ","
                + String.format(item, 7, "b7", 2) + "],\"category\":[{\"id\":\"9\",\"handle\":3},"
                + "{\"id\":\"8\",\"name\":\"New\",\"handle\":1}]}}";
        api.serve(InitDataLoader.RESOURCE_URL, "application/json", patch.getBytes(StandardCharsets.UTF_8));
        assertEquals("success", patch(100L));

        // 2 update: times, weight and urls; the sale type only while the picture is unpainted
        ImgInfo painted = GreenDaoUtils.queryTemplate("b1");
        assertEquals(77, painted.getWeight());
        assertEquals("http://cdn.example/new.svg", painted.getContentUrl());
        assertEquals("2024-06-01 00:00:00", painted.getActiveTime());
        // b1 is painted, so it keeps sale type 0; b2 is unpainted and takes the 4 from the patch.
        assertEquals(0, painted.getSaleType());
        assertEquals(4, GreenDaoUtils.queryTemplate("b2").getSaleType());
        // An update for a name the database doesn't have creates nothing.
        assertNull(GreenDaoUtils.queryTemplate("b7"));
        // 3 delete: the template, the user's work and its files
        assertNull(GreenDaoUtils.queryTemplate("b3"));
        assertNull(GreenDaoUtils.queryUserWorkByName("b3"));
        assertFalse(files[0].exists() || files[1].exists());
        // 4 replace: new content and sale type though painted; the cached svg and the work go
        ImgInfo replaced = GreenDaoUtils.queryTemplate("b4");
        assertEquals("http://cdn.example/new.svg", replaced.getContentUrl());
        assertEquals(4, replaced.getSaleType());
        assertNull(GreenDaoUtils.queryUserWorkByName("b4"));
        assertFalse(files[2].exists() || files[3].exists());
        // 1 add: a known name takes the sequence as weight, a new one is stored for the home tab
        assertEquals(66, GreenDaoUtils.queryTemplate("b5").getWeight());
        assertEquals("type_0", GreenDaoUtils.queryTemplate("b6").getTypeId());
        // Only category 8 is left, since the patch deleted 9.
        assertEquals("8", GreenDaoUtils.queryAllCategory().get(0).id);
        assertEquals(1, GreenDaoUtils.queryAllCategory().size());
        assertEquals(200L, GameConfig.getLatestTimestamp());
    }

    @Test
    public void initPackageWhoseLengthDiffersFromContentLengthIsRejected() throws Exception {
        // The init answer points at PACKAGE and names timestamp 300, which only a stored package
        // may set.
        String init = "{\"code\":\"6000\",\"msg\":\"ok\",\"data\":{\"resourceUrl\":\"" + PACKAGE + "\",\"resourceTimestamp\":300}}";
        api.serve(InitDataLoader.INIT_URL, "application/json", init.getBytes(StandardCharsets.UTF_8));
        // The package is gzipped JSON holding one template, c9, and latestTimestamp 300.
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(("{\"code\":\"6000\",\"msg\":\"ok\",\"data\":{\"latestTimestamp\":300,"
                    + "\"template\":[{\"id\":9,\"name\":\"c9\",\"handle\":1}]}}").getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = gzip.toByteArray();
        // cut short (fewer bytes than Content-Length), then of unknown length: nothing is stored
        for (long length : new long[]{body.length + 10, -1}) {
            ShadowToast.reset();
            api.serve(PACKAGE, "application/octet-stream", body, length);
            // The call passes no callback, so the toast is the only sign the load finished.
            InitDataLoader.getServerInitData(null, "CN");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(GreenDaoUtils.queryAllTemplate().isEmpty());
            // Timestamp 0 shows neither rejected package moved the sync forward.
            assertEquals(0L, GameConfig.getLatestTimestamp());
        }
        // the same package whole is taken
        api.serve(PACKAGE, "application/octet-stream", body, body.length);
        InitDataLoader.getServerInitData(null, "CN");
        await(() -> GameConfig.getLatestTimestamp() == 300L);
        assertNotNull(GreenDaoUtils.queryTemplate("c9"));
    }

    /** Runs getPatchData since this timestamp and answers how its callback ended. */
    private static String patch(long since) throws InterruptedException {
        // The callback may run off the test thread, so the outcome goes through an AtomicReference
        // that await polls until it is set.
        AtomicReference<String> result = new AtomicReference<>();
        InitDataLoader.getPatchData(new SyncCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        }, "CN", since);
        await(() -> result.get() != null);
        return result.get();
    }

    private static ImgInfo template(long id, String name, float progress) {
        // Every seeded template has type_0 and the old svg url, so url and type changes from the
        // patch show up; progress decides painted or not.
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.setId(id);
        imgInfo.setName(name);
        imgInfo.setTypeId("type_0");
        imgInfo.setContentUrl("http://cdn.example/old.svg");
        imgInfo.setPaintProgress(progress);
        return imgInfo;
    }

    private static UserWork work(String name) {
        // The work carries only the template's name, which is how the delete and replace asserts
        // look it up.
        UserWork work = new UserWork();
        work.setSvgFileName(name);
        return work;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked before each idle, so the test fails with "timed out" ten seconds
        // after the first false check.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
