/*
 * Exercises the Mickey task event page. The class setup starts ApiStandIn, and serveEvent inserts
 * a mickeyConfig object into the served remote config, which turns the home screen's Mickey button
 * on; serveEvent is public so other tests can enable the event the same way. open() taps that
 * button and builds MickeyActivity from the started intent. theme() follows the page header's left
 * button into ThemeActivity, so a test can see whether that theme's buy bar shows. Task cards are
 * read at adapter position 1 after a forced layout, and position 0 is the header.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.util.NetworkUtils;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The Mickey task event, opened as the main screen's corner button opens it. */
@RunWith(RobolectricTestRunner.class)
public class MickeyActivityTest {

    private static ApiStandIn api;

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
        // Served before any test runs, so every home screen started in this class gets the config
        // with the event on.
        serveEvent(api);
    }

    /** The remote config turns the event on: the home screen shows its Mickey button. */
    public static void serveEvent(ApiStandIn api) throws IOException {
        String config = new String(Files.readAllBytes(Paths.get(
                "stubs/standin/data/hosts/cdn.example/paintbynumber/abtest/remoteConfig.json")), StandardCharsets.UTF_8);
        // The escaped brace is needed because "{" is a regex metacharacter; replaceFirst puts the
        // new object first inside the top-level object, so {"a":1} becomes {"mickeyConfig":
        // {...},"a":1}. The trailing comma needs the config to have at least one other field.
        api.serve("http://cdn.example/paintbynumber/abtest/remoteConfig.json", "application/json", config.replaceFirst(
                "\\{", "{\"mickeyConfig\": {\"enable\": true, \"task_on\": true, \"version\": 1},").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void finishedTaskGrantsItsRewardOnce() throws Exception {
        TemplateActivity home = Launcher.start();
        // Three hints used: the first task (use 3 hints, reward one hint) is done.
        NetworkUtils.addToolCount(3);
        MickeyActivity mickey = open(home);
        // The first task shows its claim label and 3/3 progress, because three hints were counted.
        assertEquals("领取", text(mickey, R.id.tv_step_1_btn));
        assertEquals("使用3次提示(3/3)", text(mickey, R.id.tv_step_1_task));
        // Read before the claim, so the reward is checked as a difference.
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();

        // The first tap grants one hint and changes the label to claimed; the second tap must
        // leave the count unchanged.
        view(mickey, R.id.tv_step_1_btn).performClick();
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals("已领取", text(mickey, R.id.tv_step_1_btn));
        view(mickey, R.id.tv_step_1_btn).performClick();
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());

        // Claimed stays claimed when the screen is opened again.
        MickeyActivity again = open(home);
        assertEquals("已领取", text(again, R.id.tv_step_1_btn));
        view(again, R.id.tv_step_1_btn).performClick();
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
    }

    @Test
    public void freeThemeRewardEndsAfterItsDays() throws Exception {
        // Two login days (the start counts today, the test the next one as the home screen counts
        // it) finish the second task, whose reward frees the paid village theme for 3 days; the
        // first task unlocks it.
        TemplateActivity home = Launcher.start();
        NetworkUtils.addToolCount(3);
        NetworkUtils.syncUserData();
        MickeyActivity mickey = open(home);
        // theme() builds a new ThemeActivity on every call, so each buy-bar check reflects the
        // current free-time state.
        assertEquals(View.VISIBLE, theme(mickey).buyLayout.getVisibility());
        // before and after bracket the claim, so the stored end is checked against a window and
        // not an exact time.
        long before = System.currentTimeMillis();
        view(mickey, R.id.tv_step_2_btn).performClick();
        long after = System.currentTimeMillis();
        assertEquals("已领取", text(mickey, R.id.tv_step_2_btn));
        assertEquals(View.GONE, theme(mickey).buyLayout.getVisibility());

        // The free time ends 3 days after the claim. The app reads the wall clock, which the test
        // can't move: the 3 days pass by moving the stored end back by as much.
        long end = Long.parseLong(NetworkUtils.getThemeFreeTime());
        long days = Duration.ofDays(3).toMillis();
        // For example, a claim at time t must store t plus 259,200,000 ms (3 days), within the
        // time the click took.
        assertTrue(end >= before + days && end <= after + days);
        // Moving the end to one minute after the claim time keeps it ahead of the clock, so the
        // theme stays free and the bar stays hidden.
        NetworkUtils.setThemeFreeTime(String.valueOf(end - days + 60_000));
        assertEquals(View.GONE, theme(mickey).buyLayout.getVisibility());
        // Moving the end to the claim time itself puts it in the past, so the buy bar shows again.
        NetworkUtils.setThemeFreeTime(String.valueOf(end - days));
        assertEquals(View.VISIBLE, theme(mickey).buyLayout.getVisibility());
        // A second claim grants nothing new: the end stays where it was.
        view(mickey, R.id.tv_step_2_btn).performClick();
        // The stored end is still the moved-back value, so the second claim wrote nothing.
        assertEquals(String.valueOf(end - days), NetworkUtils.getThemeFreeTime());
    }

    @Test
    public void pageOpensShownAndItsHeaderBackgroundFadesInOnScroll() throws Exception {
        MickeyActivity mickey = open(Launcher.start());
        View headerBg = mickey.findViewById(R.id.best_week_bg);
        assertEquals(1f, shownAlpha(mickey.recyclerView), 0);
        assertEquals(1f, shownAlpha(mickey.findViewById(R.id.title)), 0);
        assertEquals(1f, shownAlpha(mickey.backButton), 0);
        // The share button in the toolbar must also be fully shown when the page opens.
        assertEquals(1f, shownAlpha(mickey.findViewById(R.id.mickey_tool_bar_share)), 0);
        assertEquals(0f, headerBg.getAlpha(), 0);

        mickey.recyclerView.scrollBy(0, 100);
        // A 100 px scroll gives the header background some alpha, while the title keeps full
        // alpha.
        assertTrue(headerBg.getAlpha() > 0);
        assertEquals(1f, shownAlpha(mickey.findViewById(R.id.title)), 0);
    }

    /** The alpha the view is drawn with: its own times each parent's. */
    private static float shownAlpha(View view) {
        float alpha = 1;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            alpha *= ((View) v).getAlpha();
        }
        return alpha;
    }

    /** Taps the main screen's Mickey button and follows to the page, once it lists its tasks. */
    public static MickeyActivity open(TemplateActivity home) {
        // Tapping the button only records the intent; the activity is built from it below.
        home.mickeyGifView.performClick();
        MickeyActivity mickey = Robolectric.buildActivity(MickeyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // More than one row is needed because the header alone can arrive before the task cards
        // that the tests read at position 1.
        Launcher.waitFor(() -> mickey.adapter != null && mickey.adapter.getData().size() > 1);
        return mickey;
    }

    /** Opens the theme of the header's left button and waits for its header. */
    private static ThemeActivity theme(MickeyActivity mickey) throws InterruptedException {
        // The header's left button starts ThemeActivity; getNextStartedActivity takes that intent
        // off the recorded queue.
        itemView(mickey, 0).findViewById(R.id.mickey_header_left_btn).performClick();
        Intent open = shadowOf(mickey).getNextStartedActivity();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, open).setup().get();
        // Waits until the theme's rows are loaded, so its buy bar reflects the loaded theme.
        Launcher.waitFor(() -> theme.adapter != null && theme.adapter.getData().size() > 0);
        return theme;
    }

    private static View itemView(MickeyActivity mickey, int position) {
        // Runs what clicks posted to the main looper first, so the layout binds the updated
        // labels.
        shadowOf(Looper.getMainLooper()).idle();
        // A height of 8000 binds the header and the level cards together, so findViewByPosition
        // finds them.
        mickey.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        mickey.recyclerView.layout(0, 0, 1080, 8000);
        return mickey.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /** A view of the first level's card. */
    private static View view(MickeyActivity mickey, int id) {
        // Position 1 is the first level's card; position 0 is the header.
        return itemView(mickey, 1).findViewById(id);
    }

    private static String text(MickeyActivity mickey, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) view(mickey, id)).getText().toString();
    }
}
