/*
 * Delivers the back-interstitial extra to the main screen's onNewIntent twice: first with the VIP
 * flag set, then with it cleared. After each delivery it lets the main looper run and checks the
 * latest dialog. An ApiStandIn server is started once for the class and stopped after it. The flag
 * is written to preferences before each onNewIntent, so each delivery sees the current value.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.obtetro.coloringbynumber.Launcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import app.util.AppPrefs;
import standin.api.ApiStandIn;

/**
 * The interstitial on coming back to the main screen through the ads module: shown to
 * a user with ads, never to a VIP user.
 */
@RunWith(RobolectricTestRunner.class)
public class BackInterstitialTest {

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
    public void vipUserSeesNoInterstitial() throws InterruptedException {
        TemplateActivity activity = Launcher.start();
        // Back from a story, as StoryActivity brings the main screen back (singleTask: a new intent).
        Intent back = new Intent(activity, TemplateActivity.class).putExtra("show_back_interstitial_ad", true);

        // The flag is already in place when the intent arrives, because the test expects it to be
        // read while the intent is handled.
        AppPrefs.setSpecialUser(activity, true);
        activity.onNewIntent(back);
        settle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // A null latest dialog also passes, since it means no dialog was created at all.
        assertTrue(shown == null || !shown.isShowing());

        AppPrefs.setSpecialUser(activity, false);
        activity.onNewIntent(back);
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Advances the main looper by 2 s of simulated time in eight 250 ms steps. A 20 ms real sleep
     * after each step lets work posted from background threads arrive between steps.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }
}
