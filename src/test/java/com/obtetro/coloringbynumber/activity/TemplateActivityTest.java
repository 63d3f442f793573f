/*
 * Runs the main activity through its own behaviours with Robolectric. These are custom-scheme deep
 * links that give hints or unhide bonus pictures, the back-key quit dialog, popups opened by event
 * codes, the rate-us prompt, the first-run age choice, the time-gated daily sign-in, and a push
 * card that downloads and installs another app. Each test launches the home screen through
 * Launcher, acts on its popups, and reads results from the GreenDao database, the preference
 * helpers, and the shadow application's latest popup and started intents. ApiStandIn is shared by
 * the class and told per test what to serve. idle and waitFor advance the main looper so posted
 * and background work lands before the assertions.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.popup.AgeSelectPopup;
import app.popup.BestWeekHomePopup;
import app.popup.BestWeekImagePopup;
import app.popup.BestWeekPopup;
import app.popup.DailySignInPopup;
import app.popup.GiftOwnedPopup;
import app.popup.HintGiftPopup;
import app.popup.JoinUsPopup;
import app.popup.RateUsPopup;
import app.util.AppPrefs;
import app.util.GameConfig;
import standin.api.ApiStandIn;
import util.SignInPrefs;

/**
 * The main screen's own jobs: deep-link gifts, quit/rate-us/EventBus popups, the
 * age-select gift and the daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    /**
     * Started before the first test and stopped after the last; tests add responses to it with
     * serve.
     */
    private static ApiStandIn api;
    /**
     * Robolectric's application for the running test, used for popup lookups, permissions, started
     * intents and resource ids.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void giftLinkGivesOneHintOnceThenTheOwnedNotice() {
        // Sets the age index as a finished age choice leaves it, so the first-home age popup does
        // not show and the gift popups become the latest ones.
        GameConfig.setAgeIndex(1);
        // Hints are compared as a difference from this baseline, so counts left by app setup do
        // not matter.
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        TemplateActivity home = Launcher.open(link("gift", null));
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof HintGiftPopup);
        assertTrue(home.signInPopup.isShowing());
        assertEquals(1, GreenDaoUtils.queryAppInfoBean().getEditHintCount() - hints);
        // A second open of the same gift link shows the notice popup, and the unchanged difference
        // below proves it gave no second hint.
        assertTrue(Launcher.open(link("gift", null)).noticePopup.isShowing());
        assertEquals(1, GreenDaoUtils.queryAppInfoBean().getEditHintCount() - hints);
    }

    @Test
    public void picLinksUnhideBonusPicturesUpToTheServerTime() {
        GameConfig.setAgeIndex(1);
        // Three hidden bonus pictures with bonus ids 11, 12 and 13. The first two have active
        // times in the past and the third lies far in the future, so the server's time reaches
        // only the first two.
        GreenDaoUtils.insertTemplate(Arrays.asList(bonus(7001, "b1", 11, "2020-01-01 00:00:00"),
                bonus(7002, "b2", 12, "2020-01-02 00:00:00"), bonus(7003, "b3", 13, "2999-01-01 00:00:00")));
        // A pic link unhides only the picture with the matching bonus id, so the popup counts 1
        // and b2 stays hidden.
        TemplateActivity home = Launcher.open(link("pic", "11"));
        waitFor(() -> home.giftPopup != null && home.giftPopup.isShowing());
        assertEquals("1", home.giftPopup.countText.getText().toString());
        assertFalse(GreenDaoUtils.queryTemplate("b1").getIsHide());
        assertTrue(GreenDaoUtils.queryTemplate("b2").getIsHide());
        home.giftPopup.dismiss();
        // allpic: every bonus picture whose time has come by the server's Date, not later ones.
        TemplateActivity all = Launcher.open(link("allpic", "0"));
        waitFor(() -> all.giftPopup != null && all.giftPopup.isShowing());
        // b1 was already unhidden by the pic link, so allpic finds just b2 and the count is again
        // 1.
        assertEquals("1", all.giftPopup.countText.getText().toString());
        assertFalse(GreenDaoUtils.queryTemplate("b2").getIsHide());
        assertTrue(GreenDaoUtils.queryTemplate("b3").getIsHide());
        all.giftPopup.dismiss();
        // Nothing left to give: the owned notice.
        TemplateActivity none = Launcher.open(link("pic", "11"));
        waitFor(() -> none.noticePopup != null && none.noticePopup.isShowing());
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof GiftOwnedPopup);
    }

    @Test
    public void backAsksToQuitAndEventCodesOpenTheirPopups() {
        GameConfig.setAgeIndex(1);
        TemplateActivity home = Launcher.start();
        // The key goes straight to onKeyDown rather than through dispatch, and it opens the quit
        // dialog instead of finishing.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.quitDialog.isShowing());
        TextView message = home.quitDialog.findViewById(android.R.id.message);
        assertEquals(home.getString(color.number.paint.book.pixel.art.draw.puzzle.picture.R.string.quit_msg), message.getText().toString());
        // The negative button dismisses the dialog through the looper, hence the idle before
        // checking that the activity is still alive.
        home.quitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(home.quitDialog.isShowing());
        assertFalse(home.isFinishing());

        // Code 1020 opens the tip popup and records the join-us window as shown; the back key then
        // closes that popup.
        post(home, 1020);
        assertTrue(home.tipPopup.isShowing());
        assertTrue(GameConfig.getHasShowJoinUsWindow());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.tipPopup.isShowing());
        // Each later code shows its own popup, checked through the application's latest popup
        // window. Codes 1011 and 1022 open the same class, told apart by its isStory flag.
        post(home, 1005, "http://cdn.example/paintly/thumb/a001.png");
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof BestWeekImagePopup);
        post(home, 1010);
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof BestWeekPopup);
        post(home, 1011);
        assertFalse(((BestWeekHomePopup) shadowOf(app).getLatestPopupWindow()).isStory);
        post(home, 1022);
        assertTrue(((BestWeekHomePopup) shadowOf(app).getLatestPopupWindow()).isStory);

        // Rate us: pending and ten finished pictures, once, on window focus.
        AppPrefs.setShowRateUsWindow(home, true);
        // Ten finished pictures together with the pending flag meet the prompt's condition. The
        // flag is cleared as the popup shows, which is what keeps a second focus from showing it
        // again.
        home.userProperty.pic_finished = 10;
        home.onWindowFocusChanged(true);
        PopupWindow rate = shadowOf(app).getLatestPopupWindow();
        assertTrue(rate instanceof RateUsPopup && rate.isShowing());
        assertFalse(AppPrefs.isShowRateUsWindow(home));
        View stars = rate.getContentView();
        // Five stars and then confirm close the popup and open a view intent whose data names this
        // app's package.
        stars.findViewById(id("rateus_start5")).performClick();
        stars.findViewById(id("rateus_confirm")).performClick();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(app.getPackageName()));
    }

    @Test
    public void ageSelectGiftOnFirstHomeAndOnlyOnce() {
        // No age index is set here, so the first home screen shows the age popup.
        TemplateActivity home = Launcher.start();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof AgeSelectPopup && popup.isShowing());
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        int brushes = GreenDaoUtils.queryAppInfoBean().getToolBrushCount();
        View content = popup.getContentView();
        // Confirming before any age is chosen leaves the popup open.
        content.findViewById(id("age_sel_confirm_tv")).performClick();
        assertTrue(popup.isShowing());
        // The second segment maps to age index 1 and gives two hints, per the gift text; the brush
        // count stays as it was.
        content.findViewById(id("age_seg_2_tv")).performClick();
        content.findViewById(id("age_sel_confirm_tv")).performClick();
        idle();
        // "45-54岁" gives two hints.
        assertTrue(popup.isShowing());
        assertEquals("提示道具x2", ((TextView) popup.getContentView().findViewById(id("age_sel_gift_tv"))).getText().toString());
        assertEquals(hints + 2, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals(brushes, GreenDaoUtils.queryAppInfoBean().getToolBrushCount());
        assertEquals(1, GameConfig.getAgeIndex());
        // The collect button closes the popup. On a second start the same instance is still the
        // latest popup, so no new age popup appeared.
        popup.getContentView().findViewById(id("age_sel_gift_get_tv")).performClick();
        assertFalse(popup.isShowing());
        Launcher.start();
        assertTrue(shadowOf(app).getLatestPopupWindow() == popup);
    }

    @Test
    public void dailySignInOnlyInsideItsServerTimeWindow() {
        GameConfig.setAgeIndex(1);
        // The default zone is JVM-wide, so it is saved here and restored in finally even when an
        // assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            TemplateActivity home = Launcher.start();
            // 08:xx local by the server's Date: the morning slot (11-13) refuses.
            TimeZone.setDefault(zoneWhereNowIs(8));
            DailySignInPopup popup = new DailySignInPopup(home);
            popup.showDailySignIn(home.rootLayout);
            // The popup appears asynchronously, so the test polls until it is showing.
            waitFor(popup::isShowing);
            int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
            assertEquals("未领取", popup.morningButton.getText().toString());
            popup.morningButton.performClick();
            assertEquals("请11:00-13:00再来领取免费提示哦", popup.hintText.getText().toString());
            // A refused claim leaves the morning status at 0 and the hint count unchanged.
            assertEquals(0, SignInPrefs.getMorningStatus());
            assertEquals(hints, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
            popup.dismiss();
            // 12:xx: the morning slot gives its hint once.
            TimeZone.setDefault(zoneWhereNowIs(12));
            popup = new DailySignInPopup(home);
            popup.showDailySignIn(home.rootLayout);
            waitFor(popup::isShowing);
            assertEquals("领取", popup.morningButton.getText().toString());
            assertEquals("未领取", popup.nightButton.getText().toString());
            popup.morningButton.performClick();
            // A claim inside the slot sets the morning status to 1 and adds exactly one hint; the
            // night slot still reads unclaimed.
            assertEquals(1, SignInPrefs.getMorningStatus());
            assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
            assertEquals("提示道具x1", ((TextView) popup.getContentView().findViewById(id("age_sel_gift_tv"))).getText().toString());
            popup.getContentView().findViewById(id("age_sel_gift_get_tv")).performClick();
            // A fresh popup reads the stored status, so its morning button now shows the claimed
            // text.
            popup = new DailySignInPopup(home);
            popup.showDailySignIn(home.rootLayout);
            waitFor(popup::isShowing);
            assertEquals("已领取", popup.morningButton.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A fixed-offset zone in which the present moment falls in the given hour. */
    private static TimeZone zoneWhereNowIs(int hour) {
        // Minutes past midnight UTC, from 0 to 1439.
        long utcMinutes = (System.currentTimeMillis() / 60000) % 1440;
        // The offset in minutes that moves the present moment to half past the wanted hour, away
        // from the hour's edges. The double modulo keeps it non-negative. Example: hour 8 at 22:00
        // UTC gives 510 minus 1320, that is -810, which becomes 630, so the zone is +10:30 and
        // local time 08:30.
        long offset = ((hour * 60 + 30 - utcMinutes) % 1440 + 1440) % 1440;
        // Offsets above 840 minutes (14 hours) are made negative, keeping the zone between -10 and
        // +14 hours. Hour 8 at 12:00 UTC gives 1230, which becomes -210, so the zone is -3:30 and
        // local time is still 08:30.
        if (offset > 840) {
            offset -= 1440;
        }
        // SimpleTimeZone takes its raw offset in milliseconds, hence the factor of 60000 on the
        // minute count.
        return new java.util.SimpleTimeZone((int) offset * 60000, "test");
    }

    /**
     * Builds the app's deep-link URI with the bonus type; a null id leaves out the bonusId
     * parameter entirely.
     */
    private static String link(String type, String id) {
        return "paintbynumber://colorbynumber?bonusType=" + type + (id == null ? "" : "&bonusId=" + id);
    }

    /**
     * Builds a hidden bonus template row ready for insertTemplate. The deep-link handling decides
     * from bonusId and activeTime whether to unhide it.
     */
    private static ImgInfo bonus(long id, String name, int bonusId, String activeTime) {
        ImgInfo info = new ImgInfo();
        info.setId(id);
        info.setName(name);
        info.setTypeId("type_0");
        info.setBonusId(bonusId);
        info.setIsHide(true);
        info.setActiveTime(activeTime);
        info.setThumbnailUrl("http://cdn.example/paintly/thumb/a001.png");
        return info;
    }

    @Test
    public void pushCardDownloadsTheAppAndAsksToInstallIt() {
        GameConfig.setAgeIndex(1);
        // The push config lists one active app with its icon, one picture and an apk link; the apk
        // served next is only four bytes.
        api.serve("https://cdn.app.example/paintbynumber/nt/nt_config.json", "application/json",
                ("[{\"appId\":\"puzzle\",\"packageName\":\"com.example.puzzle\",\"activate\":true,\"version\":\"1\","
                        + "\"pushIcon\":\"https://cdn.app.example/paintbynumber/nt/puzzle.gif\",\"clickTimes\":3,\"staleDays\":7,"
                        + "\"pushPicture\":[{\"pictureUrl\":\"http://resources.example/resource/paintly/complete/a003_ok.jpg\"}],"
                        + "\"apkUrl\":\"https://cdn.app.example/paintbynumber/nt/puzzle.apk\"}]").getBytes());
        api.serve("https://cdn.app.example/paintbynumber/nt/puzzle.apk", "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4});
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TemplateActivity home = Launcher.start();
        // The icon becomes visible only after the push config has been fetched, so the test polls
        // for it.
        waitFor(() -> home.pushIcon.getVisibility() == View.VISIBLE);
        home.pushIcon.performClick();
        idle();
        assertTrue(home.pushPopup.isShowing());
        // Tapping the card closes the popup and starts a download service whose intent data is the
        // apk link.
        home.pushPopup.getContentView().findViewById(id("push_linearLayout")).performClick();
        idle();
        assertFalse(home.pushPopup.isShowing());
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals("https://cdn.app.example/paintbynumber/nt/puzzle.apk", download.getDataString());
        // Robolectric does not run started services by itself, so the service is built from that
        // intent and given one start command by hand.
        Robolectric.buildService(com.obtetro.coloringbynumber.service.DownloadService.class, download).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it takes, because
        // getNextStartedActivity removes it from the queue.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent points at a content URI for the downloaded file rather than a file
        // path.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue(install[0].getData().getPath().endsWith("puzzle.apk"));
    }

    /** Delivers an event code as EventBus does (its default instance outlives each test's app). */
    private static void post(TemplateActivity home, int code) {
        post(home, code, null);
    }

    /**
     * Calls the subscriber method directly, then idles so the popups it posts are showing before
     * the caller checks them.
     */
    private static void post(TemplateActivity home, int code, Object data) {
        home.onMessageEvent(new MessageEvent<>(code, data));
        idle();
    }

    /**
     * Looks the view id up by name in the app's resources; getIdentifier returns 0 when no such id
     * exists.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Advances the main looper's clock by 100 ms and runs whatever falls due, delayed posts
     * included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls for up to 15 seconds of wall time. Each round idles the looper, then sleeps 50 ms so
     * background threads can deliver. A condition still false past the deadline fails with "timed
     * out".
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
