/*
 * Drives the skin screen under Robolectric against the ApiStandIn server, which answers the skin
 * list with one free skin and one paid skin. The test reaches SkinActivity the way a user does,
 * through the my-works tab's settings popup. It then follows a purchase through the pay screen to
 * its unpaid answer, applies the paid skin once a free-skin time lies in the future, and finally
 * checks both tab bars. The server is started once for the class and stopped after it.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.meldevio.paymediation.PayActivity;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;

import payment.PayManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.ApiUrls;
import app.util.AppPrefs;
import app.util.NetworkUtils;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The skin list: a paid skin is bought through billing, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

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
    public void paidSkinStaysLockedWhenBillingAnswersUnpaidAndOpensInFreeTime() throws Exception {
        // Only the second entry has iap_type 1, so it is the one expected at index 1 in the
        // purchase state; the first, with iap_type 0, is the skin named normal that stays applied
        // after the unpaid answer.
        api.serve(ApiUrls.skinUrl, "application/json", ("[{\"skinId\":\"normal\",\"skinName\":\"n\",\"skinUrl\":\"\",\"iap_type\":0},"
                + "{\"skinId\":\"winter\",\"skinName\":\"w\",\"skinUrl\":\"\",\"iap_type\":1,\"iap_price\":6}]")
                .getBytes(StandardCharsets.UTF_8));
        // The my-works tab's gear, then its skin row.
        TemplateActivity home = Launcher.start();
        home.bottomTab.getTabAt(3).select();
        home.libraryFragment.getView().findViewById(R.id.id_setting).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_skin_setting).performClick();
        // Robolectric records started activities instead of launching them, so the skin screen is
        // built by hand from the recorded intent.
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The list arrives from the server asynchronously; two rows means both served entries are
        // in.
        waitFor(() -> skins.adapterSkin.getData().size() == 2);
        SkinBean winter = skins.adapterSkin.getData().get(1);
        assertEquals(SkinBean.SKIN_PURCHASE, winter.skinStatus);

        skins.showDetail(winter);
        TextView status = skins.detailPopup.getContentView().findViewById(R.id.pop_skin_status_tv);
        status.performClick();
        Intent pay = shadowOf(skins).getNextStartedActivity();
        // Tapping the status of a skin that needs paying registers the skin screen as PayManager's
        // listener; its reset to null below is the sign that the pay result was delivered.
        assertEquals(skins, PayManager.adStateListener);
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(payActivity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pay_wechat).performClick();
        // The pay result reached the skin screen, which took it as not paid.
        waitFor(() -> PayManager.adStateListener == null);
        // An empty purchase record and the unchanged skin name show that the unpaid answer stored
        // nothing.
        assertEquals("", AppPrefs.getSkinPurchase());
        assertEquals(SkinBean.SKIN_PURCHASE, winter.skinStatus);
        assertEquals("normal", AppPrefs.getSkinName());

        // While an event's free-skin time lasts, the skin applies without paying.
        NetworkUtils.setSkinFreeTime(String.valueOf(System.currentTimeMillis() + 86_400_000));
        skins.updateSkinStatus(skins.adapterSkin.getData());
        skins.showDetail(winter);
        status.performClick();
        assertEquals("winter", AppPrefs.getSkinName());
        assertEquals(SkinBean.SKIN_USED, winter.skinStatus);

        // The skin's file is not on the device, so the tab bars keep their titles, and a selected
        // tab still shows its bold title.
        for (TabLayout tabs : new TabLayout[]{home.templateFragment.tabLayout,
                home.libraryFragment.getView().findViewById(R.id.uw_tabs)}) {
            tabs.getTabAt(1).select();
            assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.title_bold).getVisibility());
        }
    }

    /**
     * Polls up to 100 times, each time advancing the main looper by 100 ms and sleeping 50 ms so
     * background threads can progress. It then idles once more and asserts, so a condition still
     * false after about 10 s of looper time fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
