package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivityTest;
import com.obtetro.coloringbynumber.database.DaoMaster;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import ads.AdEligibility;
import app.util.NetworkUtils;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/**
 * Hints granted by the gift link, the age gift, the best-week vote and its doubled
 * reward and the Mickey task are in the database, so the next process has them.
 */
@RunWith(RobolectricTestRunner.class)
public class GrantedHintsTest {

    private static final String CDN = "http://cdn.example/paintbynumber/";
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
    public void ageGiftAndGiftLinkHintsOutliveARestart() {
        // The first run's age question: "45-54岁" gives two hints.
        int hints = storedHints();
        Launcher.start();
        PopupWindow age = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(age instanceof AgeSelectPopup);
        age.getContentView().findViewById(R.id.age_seg_2_tv).performClick();
        age.getContentView().findViewById(R.id.age_sel_confirm_tv).performClick();
        assertEquals(hints + 2, storedHints());

        // A later start from the gift link gives one more.
        TemplateActivity home = Launcher.open("paintbynumber://colorbynumber?bonusType=gift");
        assertTrue(home.signInPopup.isShowing());
        assertEquals(hints + 3, storedHints());
    }

    @Test
    public void bestWeekVoteAndMickeyTaskHintsOutliveARestart() throws Exception {
        // The config's banner leads to the best week, and the Mickey event's corner button is on.
        api.serve(CDN + "cfg/config.json", "application/json", read("cfg/config.json")
                .replace("\"themeDetail\"", "\"bestWeekTopic\"").getBytes(StandardCharsets.UTF_8));
        MickeyActivityTest.serveEvent(api);
        TemplateActivity home = Launcher.start();
        int hints = storedHints();
        ViewGroup pager = (ViewGroup) home.templateFragment.banner.getChildAt(0);
        Launcher.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        BestWeekActivity week = next(home, BestWeekActivity.class);
        Launcher.waitFor(() -> week.adapter != null && week.adapter.getData().size() == 5);
        row(week.recyclerView, 2).findViewById(R.id.iv_best_week_vote).performClick();
        Launcher.waitFor(() -> week.discountPopup != null && week.discountPopup.isShowing());

        // Double: the rewarded video closed at once grants nothing; watched to its end and closed
        // with its mark, it doubles.
        Launcher.waitFor(() -> AdEligibility.isRewardReady(week));
        week.discountPopup.doubleButton.performClick();
        close(ShadowDialog.getLatestDialog());
        assertEquals(hints, storedHints());
        Launcher.waitFor(() -> AdEligibility.isRewardReady(week));
        week.discountPopup.doubleButton.performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        settle(6000);
        close(ad);
        assertEquals(hints + 1, storedHints());
        week.discountPopup.receiveDoubleButton.performClick();
        assertEquals(hints + 2, storedHints());

        // Three hints used finish the Mickey event's first task, whose reward is one hint.
        NetworkUtils.addToolCount(3);
        MickeyActivity mickey = MickeyActivityTest.open(home);
        row(mickey.recyclerView, 1).findViewById(R.id.tv_step_1_btn).performClick();
        assertEquals(hints + 3, storedHints());
    }

    /** Closes the video with its mark. */
    private static void close(Dialog ad) throws InterruptedException {
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        settle(250);
    }

    /** The hints a new process reads: the app-info row, from the database file. */
    private static int storedHints() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "paint_by_number.db")
                .getWritableDb()).newSession().getPainByNumberInfoBeanDao().queryBuilder().limit(1).unique()
                .getEditHintCount();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/standin/data/hosts/cdn.example/paintbynumber/" + path)),
                StandardCharsets.UTF_8);
    }

    /** Follows the screen the main screen started. */
    private static <T extends Activity> T next(TemplateActivity home, Class<T> screen) {
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void settle(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }
}
