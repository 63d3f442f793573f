package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;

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

import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** Best-week voting (J36), opened as the main screen's corner button opens it. */
@RunWith(RobolectricTestRunner.class)
public class BestWeekActivityTest {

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestWeekActivity.class)
                .putExtra("enterLocation", "activeButton");
        BestWeekActivity week = Robolectric.buildActivity(BestWeekActivity.class, intent).setup().get();
        waitFor(() -> week.adapter != null && week.adapter.getData().size() == 5);
        assertEquals("0", text(week, 0, R.id.tv_join_num));
        BestWeekMultipleItem row = week.adapter.getData().get(2);
        assertEquals(BestWeekMultipleItem.NORMAL, row.getItemType());
        assertEquals(View.VISIBLE, view(week, 2, R.id.iv_best_week_vote).getVisibility());
        String name = row.imgInfo.getName();

        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        view(week, 2, R.id.iv_best_week_vote).performClick();
        waitFor(() -> week.discountPopup != null && week.discountPopup.isShowing());
        assertTrue(AppPrefs.isBestWeekIsVote());
        // The refreshed board counts the vote under this week: one voter, and the picture leads
        // as the champion, with its likes shown instead of the vote button.
        waitFor(() -> week.adapter.getData().get(1).getItemType() == BestWeekMultipleItem.CHAMPION);
        BestWeekMultipleItem champion = week.adapter.getData().get(1);
        assertEquals(name, champion.imgInfo.getName());
        assertEquals(row.weekId, champion.weekId);
        assertEquals("1", text(week, 0, R.id.tv_join_num));
        assertEquals("1", text(week, 1, R.id.tv_like_count));
        assertEquals(View.VISIBLE, view(week, 2, R.id.tv_like_count).getVisibility());
        assertEquals(View.GONE, view(week, 2, R.id.iv_best_week_vote).getVisibility());
        assertEquals("0", text(week, 2, R.id.tv_like_count));

        // The popup's plain receive grants one hint.
        week.discountPopup.rewardText.performClick();
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
    }

    private static View view(BestWeekActivity week, int position, int id) {
        week.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        week.recyclerView.layout(0, 0, 1080, 6000);
        return week.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static String text(BestWeekActivity week, int position, int id) {
        return ((TextView) view(week, position, id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
