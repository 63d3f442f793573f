/*
 * Drives DailySignInPopup on the home screen with the server time placed in chosen hours of the
 * day. open shifts the JVM default time zone so that the current UTC time reads as the wanted
 * local hour, shows the popup and waits until its window exists; the @After hook restores the
 * original zone. The tests read the morning and night button labels, and claim a hint and check it
 * in SignInPrefs and the database. They also rewrite SignInPrefs to an earlier day key to see
 * today's statuses start over.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.DaoMaster;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;
import util.SignInPrefs;

/**
 * Daily sign-in: the morning (11–13 h) and night (19–21 h) windows by the server's time, the
 * make-up after a missed window, and the claim. The stand-in's Date header is the real time, so
 * each test picks the time zone in which that time falls in the hour it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySignInPopupTest {

    private static ApiStandIn api;
    /**
     * The zone at class load. It is restored after each test because open changes the JVM-wide
     * default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Launched on the first open of a test and reused by its later calls.
     */
    private TemplateActivity home;

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void claimInTheMorningWindowGivesAHintOncePerDay() throws Exception {
        DailySignInPopup popup = open(11);
        assertEquals("领取", text(popup.morningButton));
        assertEquals("未领取", text(popup.nightButton));

        // The hint count before the claim, compared with the stored value after it.
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        popup.morningButton.performClick();
        assertEquals("提示道具x1", text(popup.getContentView().findViewById(R.id.age_sel_gift_tv)));
        assertEquals(1, SignInPrefs.getMorningStatus());
        // The day key is today's date formatted in the default zone that open has just set.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), SignInPrefs.getTodayKey());
        // Reads the stored info row through a new DAO session on the database file, so the check
        // goes to the database directly instead of through GreenDaoUtils.
        PainByNumberInfoBean stored = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(),
                "paint_by_number.db").getWritableDb()).newSession().getPainByNumberInfoBeanDao().queryBuilder().limit(1).unique();
        assertEquals(hints + 1, stored.getEditHintCount());

        // Closes the gift view; reopening at hour 12 on the same day shows the morning already
        // claimed.
        popup.getContentView().findViewById(R.id.age_sel_gift_get_tv).performClick();
        assertEquals("已领取", text(open(12).morningButton));
    }

    @Test
    public void missedWindowsOfferAMakeUpUntilTheNextOneAndANewDayStartsOver() throws Exception {
        // Hour 9 is before both windows, so neither window can be claimed yet.
        DailySignInPopup popup = open(9);
        assertEquals("未领取", text(popup.morningButton));
        assertEquals("未领取", text(popup.nightButton));

        // At 14 the morning window has passed and the night window has not begun, so the morning
        // offers a make-up with a countdown.
        popup = open(14);
        assertEquals("补签", text(popup.morningButton));
        assertEquals(View.VISIBLE, popup.morningTime.getVisibility());
        assertTrue(text(popup.morningTime).startsWith("剩余: 0"));
        assertEquals("未领取", text(popup.nightButton));

        // The claims of another day don't count today.
        SignInPrefs.saveTodayKey("2000-01-01");
        SignInPrefs.setMorningStatus(1);
        SignInPrefs.setNightStatus(1);
        // Stops this popup's countdown before opening another popup.
        popup.countdown.dispose();
        // At 22 the stored claims belong to another day key, so the morning reads unclaimed and
        // the missed night window offers a make-up.
        popup = open(22);
        assertEquals("未领取", text(popup.morningButton));
        assertEquals("补签", text(popup.nightButton));
        assertEquals(View.VISIBLE, popup.nightTime.getVisibility());
        popup.countdown.dispose();
    }

    /** Shows the popup on the main screen (the app's caller is missing) with the server's time in the given hour. */
    private DailySignInPopup open(int hour) throws InterruptedException {
        if (home == null) {
            home = Launcher.start();
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The hour offset from UTC that gives the wanted hour, folded into -12..11. For example,
        // wanting 11 at 15:00 UTC gives floorMod(11−15+12, 24)−12 = 8−12 = −4, which becomes
        // GMT-04:00.
        int offset = Math.floorMod(hour - utc.get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // %+03d always writes a sign and two digits, matching the GMT±hh:mm zone id form.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
        DailySignInPopup popup = new DailySignInPopup(home);
        popup.showDailySignIn(home.getWindow().getDecorView());
        // Under the JVM Retrofit answers on OkHttp's thread, which has no Looper to put the window
        // up with: wait until the popup's decor is built there, then read its views.
        for (int i = 0; i < 200 && popup.getContentView().getParent() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Gives the window a further moment after its content view is attached, before isShowing
        // is asserted.
        Thread.sleep(100);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
