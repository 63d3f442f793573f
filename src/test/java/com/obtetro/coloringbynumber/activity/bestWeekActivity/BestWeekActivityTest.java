/*
 * Drives the best-week page with Robolectric while ApiStandIn serves its data. open() serves the
 * home config with every "themeDetail" turned into "bestWeekTopic", starts the home screen, taps
 * the first banner item, builds BestWeekActivity from the intent the home screen started, and
 * waits for five adapter rows. The tests then read views by adapter position after a forced
 * layout. Position 0 holds the join count, position 1 becomes the CHAMPION row, and position 2
 * starts as a NORMAL picture. The server is started once for the class, so all tests share what it
 * serves.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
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

import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** Best-week voting. */
@RunWith(RobolectricTestRunner.class)
public class BestWeekActivityTest {

    /**
     * Started before the first test and stopped after the last; each open() call serves the config
     * on it again.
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
    public void voteSendsWeekAndPictureAndTheCountsRiseAndThePopupGrantsAHint() throws Exception {
        // The join count starts at "0", so the later "1" can only come from this test's vote.
        BestWeekActivity week = open();
        assertEquals("0", text(week, 0, R.id.tv_join_num));
        // Row 2 is first shown to be a NORMAL picture with a visible vote button, so the asserts
        // after the click show what the vote changed.
        BestWeekMultipleItem row = week.adapter.getData().get(2);
        assertEquals(BestWeekMultipleItem.NORMAL, row.getItemType());
        assertEquals(View.VISIBLE, view(week, 2, R.id.iv_best_week_vote).getVisibility());
        // Kept so the row that becomes champion after the refresh can be matched to the picture
        // that was tapped.
        String name = row.imgInfo.getName();

        // Read before the vote, so the popup's reward is checked as a difference whatever count
        // earlier tests left behind.
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        view(week, 2, R.id.iv_best_week_vote).performClick();
        // The popup appears only after the vote has been handled, so waitFor polls until it is
        // both created and showing.
        Launcher.waitFor(() -> week.discountPopup != null && week.discountPopup.isShowing());
        assertTrue(AppPrefs.isBestWeekIsVote());
        // The refreshed board counts the vote under this week: one voter, and the picture leads
        // as the champion, with its likes shown instead of the vote button.
        Launcher.waitFor(() -> week.adapter.getData().get(1).getItemType() == BestWeekMultipleItem.CHAMPION);
        BestWeekMultipleItem champion = week.adapter.getData().get(1);
        assertEquals(name, champion.imgInfo.getName());
        // The same weekId means the vote was recorded under the week of the tapped picture.
        assertEquals(row.weekId, champion.weekId);
        assertEquals("1", text(week, 0, R.id.tv_join_num));
        assertEquals("1", text(week, 1, R.id.tv_like_count));
        // Position 2 now shows a like count of "0" and no vote button, because after voting the
        // ordinary rows show likes in place of voting.
        assertEquals(View.VISIBLE, view(week, 2, R.id.tv_like_count).getVisibility());
        assertEquals(View.GONE, view(week, 2, R.id.iv_best_week_vote).getVisibility());
        assertEquals("0", text(week, 2, R.id.tv_like_count));

        // The popup's plain receive grants one hint.
        week.discountPopup.rewardText.performClick();
        // The plain receive adds exactly one hint to the count read before the vote.
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
    }

    @Test
    public void pageOpensShownItsHeaderBackgroundFadesInOnScrollAndBackClosesIt() throws Exception {
        BestWeekActivity week = open();
        View headerBg = week.findViewById(R.id.best_week_bg);
        // shownAlpha multiplies up the parent chain, so a view that is itself opaque inside a
        // faded parent would fail these checks.
        assertEquals(1f, shownAlpha(week.recyclerView), 0);
        assertEquals(1f, shownAlpha(week.findViewById(R.id.title)), 0);
        assertEquals(1f, shownAlpha(week.backView), 0);
        // The header background starts fully transparent and gains alpha only from scrolling.
        assertEquals(0f, headerBg.getAlpha(), 0);

        // A 100 px scroll is enough to give the background some alpha, while the title stays fully
        // shown.
        week.recyclerView.scrollBy(0, 100);
        assertTrue(headerBg.getAlpha() > 0);
        assertEquals(1f, shownAlpha(week.findViewById(R.id.title)), 0);

        // Both down and up are sent, as a real back press delivers them; only then is the activity
        // expected to be finishing.
        week.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        week.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(week.isFinishing());
    }

    /** Taps the home banner, served as the best-week topic's, and follows to the page. */
    private static BestWeekActivity open() throws Exception {
        // Read relative to the working directory the tests run in; replacing "themeDetail" makes
        // the banner's first item open the best-week topic.
        String config = new String(Files.readAllBytes(Paths.get(
                "stubs/standin/data/hosts/cdn.example/paintbynumber/cfg/config.json")), StandardCharsets.UTF_8);
        api.serve("http://cdn.example/paintbynumber/cfg/config.json", "application/json",
                config.replace("themeDetail", "bestWeekTopic").getBytes(StandardCharsets.UTF_8));
        // The home screen started by Launcher.start is the one whose banner is tapped.
        TemplateActivity home = Launcher.start();
        ((ViewGroup) home.templateFragment.banner.getChildAt(0)).getChildAt(0).performClick();
        // Robolectric only records the intent home tried to start, so the test builds and sets up
        // the activity from it.
        BestWeekActivity week = Robolectric.buildActivity(BestWeekActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The list fills asynchronously; until the adapter exists and holds five rows, the
        // positions used by the tests may not be there.
        Launcher.waitFor(() -> week.adapter != null && week.adapter.getData().size() == 5);
        return week;
    }

    /** The alpha the view is drawn with: its own times each parent's. */
    private static float shownAlpha(View view) {
        // For example, a view with alpha 1 inside a parent at 0.5 gives 0.5; the loop ends at the
        // first parent that is not a View.
        float alpha = 1;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            alpha *= ((View) v).getAlpha();
        }
        return alpha;
    }

    private static View view(BestWeekActivity week, int position, int id) {
        // Measuring and laying out at a fixed 1080 by 6000 binds enough rows for
        // findViewByPosition to find positions 0 to 2; otherwise it can return null.
        week.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        week.recyclerView.layout(0, 0, 1080, 6000);
        return week.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static String text(BestWeekActivity week, int position, int id) {
        // Throws ClassCastException if the id is not a TextView in that row.
        return ((TextView) view(week, position, id)).getText().toString();
    }
}
