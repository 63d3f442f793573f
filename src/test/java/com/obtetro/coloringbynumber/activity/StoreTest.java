/*
 * Tests the store reached from the main screen. Before each test the served config gets an extra
 * reward-video product, the product caches are cleared and the launcher starts the main screen.
 * openPayScreen opens the store, lays out its list, clicks the product's row and builds the pay
 * activity from the started intent. Payment outcomes are then produced either by clicking pay
 * methods or by calling PayReporter directly. Hint counts are read from the database before and
 * after to see what was granted. settle runs the main looper in 250 ms steps with short real
 * sleeps so that background work can land.
 */
package com.obtetro.coloringbynumber.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevio.paymediation.PayActivity;
import com.meldevio.paymediation.PayType;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import report.PayReporter;
import standin.api.ApiStandIn;
import store.purchase.PurchaseConfig;

/**
 * The store and its reward-video row on the main screen: a product row starts the pay
 * screen, and only a paid result grants the product.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static ApiStandIn api;
    /**
     * The Robolectric application, through which the latest popup window is found.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh main screen for each test, set in openMainScreen.
     */
    private TemplateActivity activity;

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void openMainScreen() throws IOException {
        // The server's product list offers the reward-video row too; a new process starts with no
        // product list cached.
        String config = new String(Files.readAllBytes(Paths.get("stubs/standin/data/hosts/cdn.example/paintbynumber/cfg/config.json")), UTF_8);
        // The extra entry is spliced in by text replacement. The served file must therefore
        // contain "purchaseNewTool": [ with exactly that spacing; otherwise the replace changes
        // nothing and the reward row is missing.
        api.serve("http://cdn.example/paintbynumber/cfg/config.json", "application/json", config.replace("\"purchaseNewTool\": [",
                "\"purchaseNewTool\": [{\"purchaseSku\": \"reward_video_purchase\", \"purchaseItemName\": \"reward_video_purchase\", \"hintCount\": 1},").getBytes(UTF_8));
        // Both product caches are static and outlive a single test. Clearing them makes the screen
        // load the list from the served config.
        PurchaseConfig.purchaseCache.clear();
        PurchaseConfig.purchaseListCache.clear();
        activity = Launcher.start();
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws InterruptedException {
        int hints = hints();
        // hint_10 must be present in the served product list.
        ActivityController<PayActivity> pay = openPayScreen("hint_10");
        // WeChat is not installed: the payment fails and the pay screen closes.
        popupView().findViewById(R.id.pay_wechat).performClick();
        settle(1);
        assertTrue(pay.get().isFinishing());
        assertEquals(hints, hints());

        openPayScreen("hint_10");
        // Alipay's page is left without paying.
        popupView().findViewById(R.id.pay_ali).performClick();
        settle(1);
        // The latest alert dialog is dismissed rather than confirmed, so no paid result is
        // reported.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        settle(1);
        assertEquals(hints, hints());
        // An unpaid attempt does not set the VIP flag either.
        assertFalse(AppPrefs.isSpecialUser(activity));
    }

    @Test
    public void paidHint10AddsItsHintsOnce() throws InterruptedException {
        int hints = hints();
        openPayScreen("hint_10");
        // The report goes straight to PayReporter, skipping the pay method's own screens.
        PayReporter.report(PayType.WECHAT, 0);
        settle(1);
        // hint_10 adds exactly 10 hints.
        assertEquals(hints + 10, hints());
        // A second report of the same payment grants nothing more.
        PayReporter.report(PayType.WECHAT, 0);
        settle(1);
        assertEquals(hints + 10, hints());
        // After the grant the store popup is closed.
        assertFalse(activity.storePopup.isShowing());
    }

    @Test
    public void rewardVideoRowGrantsOneHint() throws InterruptedException {
        int hints = hints();
        activity.openStore(true);
        settle(1);
        // Unlike a product row, the reward row shows an ad dialog and starts no pay screen.
        clickRow(PurchaseConfig.REWARD_VIDEO_PURCHASE);
        settle(1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Nothing is granted while the ad is only playing.
        assertEquals(hints, hints());
        // Watched to its end, then closed with its mark.
        settle(6);
        // The close mark is taken as the second child of the first view in the dialog's content.
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        settle(1);
        // Closing after the full play grants the row's hintCount of 1.
        assertEquals(hints + 1, hints());
        assertFalse(ad.isShowing());
    }

    /** Opens the store, taps the row of the product and starts the pay screen it asks for. */
    private ActivityController<PayActivity> openPayScreen(String sku) throws InterruptedException {
        activity.openStore(true);
        settle(1);
        clickRow(sku);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // The pay screen is built by hand from the intent and given focus, then settled so its
        // pay-method popup is up before popupView reads it.
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        pay.windowFocusChanged(true);
        settle(1);
        return pay;
    }

    /** Taps the store's row of the product, as the user does. */
    private void clickRow(String sku) {
        // Measures at 1080 px wide and at most 4000 px high, then lays out so the rows get view
        // holders. A row beyond that height would have none, and the click would throw.
        RecyclerView list = activity.storePopup.getContentView().findViewById(R.id.purchase_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // Uses the list index directly as the adapter position, which holds while the store list
        // has no header rows.
        for (int i = 0; i < activity.purchaseAdapter.getItemCount(); i++) {
            if (sku.equals(activity.purchaseAdapter.purchaseList.get(i).getPurchaseSku())) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no store row " + sku);
    }

    private View popupView() {
        // Returns the most recent popup of the application, which after openPayScreen is the pay
        // screen's method chooser.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static int hints() {
        // Reads the hint count from the database record.
        return GreenDaoUtils.queryAppInfoBean().getEditHintCount();
    }

    /**
     * Runs seconds×4 steps of 250 ms looper time, so settle(6) advances 6 s, with a 20 ms real
     * sleep after each step.
     */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }
}
