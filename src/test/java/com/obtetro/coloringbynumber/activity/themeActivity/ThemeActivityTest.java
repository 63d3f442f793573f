/*
 * Drives the theme screen end to end under Robolectric. open rewrites the home config so the home
 * banner leads to a chosen theme URL, starts the app through Launcher and taps the banner. It then
 * builds ThemeActivity from the started intent and waits for adapter rows. Tests tap picture cards
 * by name through tap, which sleeps past the click guard, lays out the list so card views exist
 * and idles the main looper. They check the buy bar, which popup a picture's gate shows, which
 * screen starts next, and what reaches the database and prefs.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meldevio.paymediation.PayActivity;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.PreViewImageActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import ads.AdEligibility;
import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import q3.DimensionConstants;
import standin.api.ApiStandIn;

/** The theme screen: buy bar and per-picture gates, and the theme saved to my works. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * Theme URL already present in the stock config; open swaps it for the URL asked for, so
     * open(GARDEN) serves the config unchanged.
     */
    private static final String GARDEN = "http://cdn.example/team/theme/garden.json";
    /**
     * Garden theme's thumbnail, expected both as the preview's extra and as the image saved with
     * the work.
     */
    private static final String THUMBNAIL = "http://resources.example/resource/paintly/complete/t001_ok.jpg";
    /**
     * Second theme; paidThemeStaysLockedWhileUnpaid expects it to show the buy bar at price 6.
     */
    private static final String VILLAGE = "http://cdn.example/team/theme/village.json";

    /**
     * One server for the whole class; open serves a fresh config on it each time a theme screen is
     * opened.
     */
    private static ApiStandIn api;

    /**
     * Started once before any test, so it is running before open first serves the config.
     */
    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    /**
     * Stopped once, after the last test of the class.
     */
    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void paidThemeStaysLockedWhileUnpaid() throws Exception {
        // Before any tap, the paid theme must already show its buy bar with the price.
        ThemeActivity theme = open(VILLAGE).get();
        assertEquals(View.VISIBLE, theme.buyLayout.getVisibility());
        assertEquals("购买 ¥6", theme.buyButton.getText().toString());

        // A PURCHASE picture offers the unlock popup instead of the colouring screen.
        tap(theme, "a001");
        assertTrue(theme.unlockPopup.isShowing());
        // Nothing may start while the popup is up; getNextStartedActivity also removes what it
        // returns, so later checks begin from an empty queue.
        assertNull(shadowOf(theme).getNextStartedActivity());

        // Paying goes to the pay screen, whose WeChat pay answers unpaid.
        theme.unlockPopup.priceButton.performClick();
        Intent pay = shadowOf(theme).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The 0 default makes the check fail if the price extra is missing; 6.0 matches the buy
        // bar.
        assertEquals(6.0, pay.getDoubleExtra("price", 0), 0);
        // PayActivity is built by hand from the captured intent and given window focus before the
        // application's latest popup window, which holds pay_wechat, is looked up.
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        payActivity.onWindowFocusChanged(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pay_wechat).performClick();
        // Blocks until the pay screen finishes, so the checks below run after the unpaid answer.
        Launcher.waitFor(payActivity::isFinishing);

        assertFalse(theme.unlocked);
        // Null and empty both count as nothing purchased.
        assertTrue(AppPrefs.getPurchasedTheme(theme) == null || AppPrefs.getPurchasedTheme(theme).isEmpty());
        assertEquals(View.VISIBLE, theme.buyLayout.getVisibility());
        // The popup is dismissed so a second PURCHASE picture can show it again; a003 shows the
        // gate holds beyond the first card.
        theme.unlockPopup.dismiss();
        tap(theme, "a003");
        assertTrue(theme.unlockPopup.isShowing());
        assertNull(shadowOf(theme).getNextStartedActivity());
    }

    @Test
    public void sharePictureUnlocksAfterTheShare() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package named as WeChat is installed in the shadow package manager, so the share path
        // below has an app to target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ActivityController<ThemeActivity> controller = open(GARDEN);
        ThemeActivity theme = controller.get();
        // Garden has no buy bar, so its pictures are gated one by one.
        assertEquals(View.GONE, theme.buyLayout.getVisibility());

        // A SUBSCRIPTION picture offers the reward popup to a user who is not VIP. Its video
        // closed at once opens nothing.
        tap(theme, "t001");
        assertTrue(theme.adPresenter.isShowing());
        // The watch button is pressed only after AdEligibility reports a reward ready for this
        // screen.
        Launcher.waitFor(() -> AdEligibility.isRewardReady(theme));
        theme.adPresenter.getContentView().findViewById(R.id.template_reward_watch_reward_click_holder).performClick();
        // The ad is the latest dialog; the second child of its content's first child is the close
        // mark.
        ViewGroup ad = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ad.getChildAt(0)).getChildAt(1).performClick();
        // Idling lets the close be handled before checking that the reward popup stays and nothing
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(theme.adPresenter.isShowing());
        assertNull(shadowOf(theme).getNextStartedActivity());
        theme.adPresenter.dismiss();

        // A SHARE picture shares the theme's picture to WeChat first.
        tap(theme, "a005");
        // peek waits without removing the intent, so the get below still receives it.
        Launcher.waitFor(() -> shadowOf(theme).peekNextStartedActivity() != null);
        Intent share = shadowOf(theme).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // The template row for a005 is already flagged as shared when the share starts.
        assertTrue(GreenDaoUtils.queryTemplate("a005").getIsShare());

        // Back from the share, the picture opens.
        controller.pause().stop().restart().start().resume();
        // After the pause, stop, restart and resume round trip, the same tap's next started screen
        // is the colouring screen.
        tap(theme, "a005");
        Intent paint = shadowOf(theme).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
    }

    @Test
    public void finishedPictureSavesTheThemeToMyWorks() throws Exception {
        ThemeActivity theme = open(GARDEN).get();
        // The header's picture opens the preview of the theme's thumbnail.
        Thread.sleep(810);
        // The sleep just above clears the repeat-click guard; layout then creates the header view
        // at position 0.
        layout(theme);
        theme.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.theme_header_img_title).performClick();
        Intent preview = shadowOf(theme).getNextStartedActivity();
        assertEquals(THUMBNAIL, preview.getStringExtra(PreViewImageActivity.EXTRA_THEME_URL));
        // Setting up the preview from the intent runs its creation with the thumbnail extra.
        Robolectric.buildActivity(PreViewImageActivity.class, preview).setup();

        tap(theme, "a002");
        Intent paint = shadowOf(theme).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());

        // The colouring screen marks a painted theme picture and answers 112.
        DimensionConstants.needRefresh = true;
        // With needRefresh set just before, the painted result makes the screen save the theme as
        // a user work off the main flow, so the wait polls until a row appears.
        shadowOf(theme).receiveResult(paint, NewToolPathActivity.RESULT_PAINTED, null);
        Launcher.waitFor(() -> GreenDaoUtils.queryUserWorkTheme().size() > 0);
        List<UserWorkThemeBean> works = GreenDaoUtils.queryUserWorkTheme();
        // Exactly one work, carrying the theme URL, its flag text and the thumbnail as its image.
        assertEquals(1, works.size());
        assertEquals(GARDEN, works.get(0).getThemeUrl());
        assertEquals("花园", works.get(0).getThemeFlag());
        assertEquals(THUMBNAIL, works.get(0).getThemeImg());
    }

    /** Taps the home banner, served with this theme, and waits for the theme screen's rows. */
    private static ActivityController<ThemeActivity> open(String url) throws Exception {
        // Reads the stock config from the stubs tree; replacing GARDEN with url points the
        // banner's theme at url.
        String config = new String(Files.readAllBytes(Paths.get(
                "stubs/standin/data/hosts/cdn.example/paintbynumber/cfg/config.json")), StandardCharsets.UTF_8);
        api.serve("http://cdn.example/paintbynumber/cfg/config.json", "application/json",
                config.replace(GARDEN, url).getBytes(StandardCharsets.UTF_8));
        // Launcher.start brings up the home screen; the first child of the banner's first child is
        // clicked as its item.
        TemplateActivity home = Launcher.start();
        ((ViewGroup) home.templateFragment.banner.getChildAt(0)).getChildAt(0).performClick();
        // The intent the banner started is turned into a ThemeActivity by hand and taken through
        // setup.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ThemeActivity theme = controller.get();
        // Rows arrive later; returning before the adapter has data would leave tap nothing to
        // find.
        Launcher.waitFor(() -> theme.adapter != null && theme.adapter.getData().size() > 0);
        return controller;
    }

    /** Taps a picture's card, past the screen's 800 ms repeat-click guard. */
    private static void tap(ThemeActivity theme, String name) throws InterruptedException {
        // 10 ms past the 800 ms guard, so taps in a row all count.
        Thread.sleep(810);
        // The list is laid out explicitly so card views exist for findViewByPosition.
        layout(theme);
        List<ThemeMultipleItem> data = theme.adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Rows with no imgInfo are skipped; the first row whose picture name matches is
            // tapped.
            if (data.get(i).imgInfo != null && name.equals(data.get(i).imgInfo.getName())) {
                // Data index plus header count gives the adapter position: with one header, data
                // row 0 sits at position 1.
                theme.recyclerView.getLayoutManager().findViewByPosition(i + theme.adapter.getHeaderLayoutCount())
                        .findViewById(R.id.cv_item).performClick();
                // Idles the main looper so work posted by the click, such as showing a popup, is
                // done before the caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError("no picture " + name);
    }

    private static void layout(ThemeActivity theme) {
        // Exact specs give a fixed 1080 by 4000 pixel box; rows that fit in it get views.
        theme.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        theme.recyclerView.layout(0, 0, 1080, 4000);
    }
}
