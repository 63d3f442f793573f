/*
 * Checks the my-works tab: finished and unfinished works go to their own sub-tabs, and the counter
 * shows finished over total. Each test launches the main screen and waits for synced templates. It
 * inserts UserWork rows built by work, posts a MessageEvent with 1000, opens bottom tab 3 and then
 * the finished sub-tab. The first test taps a local finished work and expects the overlay with its
 * template name. The second test taps a restored remote work, expects the popup, closes it with
 * back, and restarts the picture from it. The helpers find child fragments of libraryFragment and
 * poll the main looper.
 */
package app.userwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The finished works of the my-works tab and the tab's finished/total counter. */
@RunWith(RobolectricTestRunner.class)
public class UserWorkFragmentTest {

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
    public void completedPictureIsListedAmongTheFinished() throws Exception {
        TemplateActivity activity = Launcher.start();
        waitFor(() -> GreenDaoUtils.queryAllTemplate().size() >= 2);
        List<ImgInfo> templates = GreenDaoUtils.queryAllTemplate();
        // The first template gets a finished work and the second a half-painted one, so each
        // sub-tab should list exactly one.
        GreenDaoUtils.insertUserWork(work(templates.get(0), 1));
        GreenDaoUtils.insertUserWork(work(templates.get(1), 0));
        // The event is posted after both rows exist and before the tab opens.
        EventBus.getDefault().post(new MessageEvent<>(1000));
        activity.bottomTab.getTabAt(3).view.performClick();
        // The unfinished page is app.fragment.UserWorkFragment, a different class from the
        // UserWorkFragment of this package that holds the finished page.
        app.fragment.UserWorkFragment unfinished = page(activity, app.fragment.UserWorkFragment.class);
        waitFor(() -> unfinished.adapter != null && unfinished.adapter.getData().size() == 1);
        assertEquals(templates.get(1).getName(), unfinished.adapter.getData().get(0).getSvgFileName());
        UserWorkFragment finished = finishedPage(activity);
        assertEquals(templates.get(0).getName(), finished.adapter.getData().get(0).getSvgFileName());
        TextView counter = activity.libraryFragment.getView().findViewById(R.id.picCountTv);
        // One finished work out of two makes "1/2".
        waitFor(() -> "1/2".contentEquals(counter.getText()));

        // A local finished work opens its community card.
        Thread.sleep(810); // the screen ignores a tap within 800 ms of the last one
        tapFirst(finished);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.overlayFragment);
        assertEquals(templates.get(0).getName(), activity.overlayFragment.getArguments().getString("templateName"));
        // A local work opens the card, not the popup, so popupHelper is never created.
        assertNull(finished.popupHelper);
    }

    @Test
    public void restoredWorkOpensThePopupWhoseRestartRepaintsIt() throws Exception {
        TemplateActivity activity = Launcher.start();
        waitFor(() -> !GreenDaoUtils.queryAllTemplate().isEmpty());
        ImgInfo template = GreenDaoUtils.queryAllTemplate().get(0);
        UserWork restored = work(template, 1);
        // Marked as remote with a finish picture url, so the tap opens the popup instead of the
        // card.
        restored.isRemotePic = true;
        restored.finishPicUrl = "http://cdn.example/none.jpg";
        GreenDaoUtils.insertUserWork(restored);
        EventBus.getDefault().post(new MessageEvent<>(1000));
        activity.bottomTab.getTabAt(3).view.performClick();
        UserWorkFragment finished = finishedPage(activity);

        tapFirst(finished);
        assertTrue(finished.popupHelper.isShowing());
        // handleBackPress must report it handled the press and close the popup; both are checked
        // in one assert.
        assertTrue(activity.libraryFragment.handleBackPress() && !finished.popupHelper.isShowing());
        tapFirst(finished);
        // Restart asks first; the change happens only after tv_uw_restart_ok.
        finished.popupHelper.getContentView().findViewById(R.id.tv_uw_restart).performClick();
        finished.popupHelper.getContentView().findViewById(R.id.tv_uw_restart_ok).performClick();
        assertFalse(finished.popupHelper.isShowing());
        // After the confirm, the work is deleted and the template is reset with enterLocation
        // "my". The list is empty and NewToolPathActivity starts with the template id under
        // "svg_path".
        assertNull(GreenDaoUtils.queryUserWorkByTemplateId(template.getId()));
        ImgInfo reset = GreenDaoUtils.queryTemplateById(template.getId());
        assertEquals(0, reset.getIsPainted());
        assertEquals("my", reset.getEnterLocation());
        assertEquals(0, finished.adapter.getData().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(template.getId().longValue(), next.getLongExtra("svg_path", -1));
    }

    private static UserWork work(ImgInfo template, int finished) {
        UserWork work = new UserWork();
        // Active time is fixed, while paint time and signature use the current milliseconds.
        // finished 1 gives progress 1 and 0 gives 0.5; "[1]" is the paint path stored.
        work.setActiveTime("2000-01-01 00:00:00");
        work.setPaintTime(System.currentTimeMillis());
        work.setSignature(String.valueOf(System.currentTimeMillis()));
        work.setSvgFileName(template.getName());
        work.setPaintProgress(finished == 1 ? 1f : 0.5f);
        work.setImgInfoId(template.getId());
        work.setIsFinished(finished);
        work.setTypeId(template.getTypeId());
        work.setPaintPathJson("[1]");
        return work;
    }

    /** Taps the first work of the grid, past the screen's repeat-tap guard. */
    private static void tapFirst(UserWorkFragment page) throws InterruptedException {
        // The main looper is advanced a second before the tap, and the tap waits until row 0 has a
        // view holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> page.recyclerView.findViewHolderForAdapterPosition(0) != null);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Opens the "finished" sub-tab and waits for its one work. */
    private static UserWorkFragment finishedPage(TemplateActivity activity) throws InterruptedException {
        ((TabLayout) activity.libraryFragment.getView().findViewById(R.id.uw_tabs)).getTabAt(1).view.performClick();
        UserWorkFragment finished = page(activity, UserWorkFragment.class);
        waitFor(() -> finished.adapter != null && finished.adapter.getData().size() == 1);
        return finished;
    }

    private static <T> T page(TemplateActivity activity, Class<T> type) {
        // Takes the first child fragment of libraryFragment of the given class; get() throws if
        // none is attached yet.
        return type.cast(activity.libraryFragment.getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time and 50 ms sleep; one more idle follows before the
        // final assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
