/*
 * Robolectric tests of the first run's consent popup, each starting SplashActivity with fresh app
 * state and ApiStandIn serving. The accept test taps allow and checks that the phone-state
 * permission is requested. It grants that permission and delivers the result itself, then takes
 * the started intent to TemplateActivity and builds it. Last, it checks the four tabs and four
 * pages and waits until a template list has items. The reject test expects the splash to finish
 * without starting anything. shownConsent and waitFor run the main looper; waitFor also sleeps, so
 * background threads can answer.
 */
package com.obtetro.coloringbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The first launch's privacy consent, the routing to the main screen, and a refusal. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
    public void acceptingTheConsentLeadsToTheMainScreenWithTheCatalogue() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PopupWindow consent = shownConsent();
        consent.getContentView().findViewById(R.id.btn_allow).performClick();
        // The allow tap must have requested permissions; the first entry must be phone state.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Pops the intent Robolectric records for the permission dialog, so the next intent taken
        // is the app's own screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric never answers a permission request itself, so the grant and the callback are
        // done by hand.
        splash.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // peek leaves the intent in place for the next line to take.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        ViewPager pager = main.findViewById(R.id.template_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The list is looked up again each round because the page may add it later; the check
        // passes once its adapter holds at least one item.
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.template_recycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void refusingTheConsentFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Rejecting must finish inside the click itself: isFinishing is checked without running
        // the looper.
        shownConsent().getContentView().findViewById(R.id.btn_reject).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static PopupWindow shownConsent() {
        // idle runs what is due without moving the clock, so the consent must show right after the
        // splash starts.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Runs the main looper while the app's background work comes back, for at most 15 s. */
    private static void waitFor(BooleanSupplier condition) {
        // 150 rounds of 100 ms make 15 s of looper time and at least 3 s of wall sleep.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
