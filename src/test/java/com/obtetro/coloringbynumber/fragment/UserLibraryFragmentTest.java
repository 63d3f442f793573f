/*
 * Drives the my-works tab's settings popup under Robolectric, with ApiStandIn answering the app's
 * requests. Each test launches the app and waits until the catalogue sync has stored templates. It
 * then opens the my-works tab, taps its gear and taps entries in the popup's content view. Results
 * are read from GameConfig, from the intents each tap starts, from toasts, and from newly built
 * PathViewPro instances, which pick up the chosen block style. The ApiStandIn instance is shared
 * by every test: it starts once before them and stops once after them.
 */
package com.obtetro.coloringbynumber.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.FeedbackActivity;
import com.obtetro.coloringbynumber.activity.SkinActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.view.PathViewPro;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;
import app.util.GameConfig;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;
import template.detail.TemplateDetailFragment;

/** The settings popup of the my-works tab. */
@RunWith(RobolectricTestRunner.class)
public class UserLibraryFragmentTest {

    /**
     * Shared by all tests of the class; created in startApi and stopped in stopApi.
     */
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
    public void hideFinishedTakesFinishedPicturesOffTheHomeTab() throws Exception {
        // start returns only after the database holds at least one template, so the home page has
        // something to list.
        TemplateActivity activity = start();
        TemplateDetailFragment home = (TemplateDetailFragment) activity.templateFragment.fragments.get(0);
        // The first home page's adapter fills asynchronously, so the wait covers both its creation
        // and its first data.
        waitFor(() -> home.adapter != null && !home.adapter.getData().isEmpty());
        // The record is re-read from the database so that updateTemplate writes over the stored
        // row rather than an adapter copy.
        ImgInfo done = GreenDaoUtils.queryTemplateById(home.adapter.getData().get(0).getId());
        // isPainted 2 together with full progress is the state this test counts as finished.
        done.setIsPainted(2);
        done.setPaintProgress(1f);
        GreenDaoUtils.updateTemplate(done);

        View settings = openSettings(activity);
        settings.findViewById(R.id.switch_hide_finish_pic).performClick();
        // The flag is already saved when the popup closes, but the home list only drops the
        // finished picture after it reloads, hence the wait.
        settings.findViewById(R.id.id_setting_x).performClick();
        assertTrue(GameConfig.getHideFinishPic());
        waitFor(() -> home.adapter.getData().stream().noneMatch(i -> i.getName().equals(done.getName())));
    }

    @Test
    public void blockStyleIsKeptAndDrawsTheColouringScreen() throws Exception {
        TemplateActivity activity = start();
        View settings = openSettings(activity);
        // rl_sel_block_bg opens a second popup for block styles; latestPopup now returns that one,
        // not the settings popup.
        settings.findViewById(R.id.rl_sel_block_bg).performClick();
        View blockPopup = latestPopup().getContentView();
        blockPopup.findViewById(R.id.style5).performClick();
        blockPopup.findViewById(R.id.block_sel_back).performClick();
        // style5 is stored as the "green" resource name; the sample image shows that drawable, and
        // a PathViewPro built now uses a BitmapShader for its selection paint.
        assertEquals("green", GameConfig.getBlockResName());
        ImageView sample = settings.findViewById(R.id.block_sel_sample_iv);
        assertEquals(R.drawable.green, shadowOf(sample.getDrawable()).getCreatedFromResId());
        assertTrue(new PathViewPro(activity).selectPaint.getShader() instanceof BitmapShader);

        // "gray" has no texture: the colouring screen fills selected blocks flat.
        settings.findViewById(R.id.rl_sel_block_bg).performClick();
        // The content view captured from the first block popup is tapped again after the chooser
        // is reopened.
        blockPopup.findViewById(R.id.style3).performClick();
        blockPopup.findViewById(R.id.block_sel_back).performClick();
        // A second PathViewPro is built after the change, so it reflects the flat style instead of
        // the green texture.
        PathViewPro pathView = new PathViewPro(activity);
        assertNull(pathView.selectPaint.getShader());
        assertEquals(Color.parseColor(PathViewPro.PLACEHOLDER_COLOR), pathView.selectPaint.getColor());
    }

    @Test
    public void settingEntriesOpenTheirScreensAndRemoveAdsChecksVip() throws Exception {
        TemplateActivity activity = start();
        View settings = openSettings(activity);
        // getNextStartedActivity consumes the intent it returns, so each check has to follow its
        // own click in this order.
        settings.findViewById(R.id.id_feedback_layout).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.id_copyright_layout).performClick();
        assertEquals("http://pbncdn.appvendor.example/Paint.ly_Copyright_Notice.html",
                shadowOf(activity).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.id_skin_setting).performClick();
        // The skin screen's intent is read from the application's shadow rather than the
        // activity's.
        assertEquals(SkinActivity.class.getName(),
                shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A non-VIP tap opens the store popup without a toast. Once setSpecialUser marks the user
        // VIP, the same tap shows only the VIP toast text.
        settings.findViewById(R.id.remove_ads).performClick();
        assertNotNull("a non-VIP user is taken to the store", activity.storePopup);
        assertNull(ShadowToast.getLatestToast());
        AppPrefs.setSpecialUser(activity, true);
        settings.findViewById(R.id.remove_ads).performClick();
        assertEquals("您已是VIP用户", ShadowToast.getTextOfLatestToast());
    }

    private static TemplateActivity start() throws InterruptedException {
        // Launcher.start returns the home activity; the wait ensures the catalogue is stored
        // before any test reads it.
        TemplateActivity activity = Launcher.start();
        waitFor(() -> !GreenDaoUtils.queryAllTemplate().isEmpty());
        return activity;
    }

    /** Opens the my-works tab and taps its gear. */
    private static View openSettings(TemplateActivity activity) throws InterruptedException {
        // Tab 3 is the my-works tab. Its fragment's gear opens the settings PopupWindow, which
        // must be showing before its content view is returned.
        activity.bottomTab.getTabAt(3).view.performClick();
        activity.libraryFragment.getView().findViewById(R.id.id_setting).performClick();
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static PopupWindow latestPopup() {
        // Robolectric tracks the most recent PopupWindow on the application shadow, so this
        // returns whichever popup opened last.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Polls up to 100 rounds. Each round moves the main looper clock by 100 ms and sleeps 50 ms of
     * real time, so the wait caps at about 10 s of looper time and 5 s of real time. A final idle
     * runs pending tasks, and the last assert fails the test if the condition never held.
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
