/*
 * Serves update.json with a chosen apkver and starts the main screen, whose check fetches it and
 * shows upgradePopup. Version 2.0.0 hides the cancel button so the upgrade can't be put off; 1.1.0
 * keeps it and lets the popup close. The second test also serves an APK body and grants storage
 * reading. It then checks that confirm starts an ACTION_VIEW intent of the package-archive type
 * for base.apk under VersionPath, and that the confirm label switches to "安装". waitFor drives the
 * main looper until a condition holds or ten seconds pass.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.api.ApiStandIn;

/**
 * The main screen's upgrade check and the popup it opens, forced for a higher major version;
 * its confirm downloads the APK and asks to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradePopupTest {

    /**
     * The update URL the main screen's check fetches; each test serves its own answer here.
     */
    private static final String UPDATE = "https://cdn.app.example/paintbynumber/config/update.json";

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
    public void higherMajorVersionForcesTheUpgrade() throws Exception {
        // Clears answers left by the other test, so only this test's update.json is served.
        api.reset();
        api.serve(UPDATE, "application/json", update("2.0.0").getBytes(StandardCharsets.UTF_8));
        TemplateActivity main = Launcher.start();
        waitFor(() -> main.upgradePopup != null && main.upgradePopup.isShowing());
        assertEquals("2.0.0", main.upgradePopup.versionText.getText().toString());
        assertEquals(View.GONE, main.upgradePopup.cancelButton.getVisibility());

        // A higher minor version offers the upgrade but lets the user put it off.
        api.serve(UPDATE, "application/json", update("1.1.0").getBytes(StandardCharsets.UTF_8));
        // A second start in the same test fetches the newly served 1.1.0 answer and builds its own
        // popup.
        TemplateActivity later = Launcher.start();
        waitFor(() -> later.upgradePopup != null && later.upgradePopup.isShowing());
        assertEquals(View.VISIBLE, later.upgradePopup.cancelButton.getVisibility());
        later.upgradePopup.cancelButton.performClick();
        assertTrue(!later.upgradePopup.isShowing());
    }

    @Test
    public void confirmDownloadsTheApkThenAsksToInstallIt() throws Exception {
        api.reset();
        api.serve(UPDATE, "application/json", update("1.1.0").getBytes(StandardCharsets.UTF_8));
        // The body only has to download; the asserts look at the started intent and the path, not
        // at the file's contents.
        api.serve("https://cdn.app.example/paintbynumber/apk/app.apk", "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4});
        // The permission is granted before the start, so the app already holds it when confirm
        // starts the download.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TemplateActivity main = Launcher.start();
        waitFor(() -> main.upgradePopup != null && main.upgradePopup.isShowing());
        main.upgradePopup.confirmButton.performClick();
        // The install intent follows a download, so the test waits until one is queued before
        // taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/VersionPath/base.apk"));
        assertEquals("安装", main.upgradePopup.confirmButton.getText().toString());
    }

    private static String update(String version) {
        // Only apkver varies between answers; apkurl points at the APK the second test serves,
        // under the one channel entry of updateConfig.
        return "{\"title\":\"t\",\"content\":\"c\",\"updateConfig\":{\"xiaomi\":{\"apkautoupdate\":1,\"apkver\":\""
                + version + "\",\"apkaddr\":0,\"apkurl\":\"https://cdn.app.example/paintbynumber/apk/app.apk\","
                + "\"apkvercode\":3,\"upgradeShop\":\"\"}}}";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop stops early once the condition holds; the last assert fails the test if ten
        // seconds ran out first.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
