/*
 * Covers the unfinished-works list in the library tab. After the catalogue has stored templates,
 * the test takes the first one and writes a partly painted UserWork row for it through
 * paintedWork. It posts a MessageEvent on the EventBus before opening bottom tab 3. It then checks
 * the listed name and that the continue button in the row's popup starts NewToolPathActivity for
 * that template. Last, it checks that a confirmed delete removes the row, resets the template and
 * empties the list.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
import java.util.function.BooleanSupplier;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The unfinished works of the my-works tab. */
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
    public void paintedPictureIsListedAndContinuesInTheColouringScreen() throws Exception {
        TemplateActivity activity = Launcher.start();
        // The catalogue fills the template table after launch; this wait makes sure get(0) below
        // has an item.
        waitFor(() -> !GreenDaoUtils.queryAllTemplate().isEmpty());
        ImgInfo template = GreenDaoUtils.queryAllTemplate().get(0);
        UserWork work = paintedWork(template);
        GreenDaoUtils.insertUserWork(work);
        // Posted only after the row is stored, so whatever reacts to it reads a database that
        // already holds the work.
        EventBus.getDefault().post(new MessageEvent<>(1000));
        activity.bottomTab.getTabAt(3).view.performClick();
        UserWorkFragment unfinished = (UserWorkFragment) activity.libraryFragment.getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof UserWorkFragment).findFirst().get();
        waitFor(() -> unfinished.adapter.getData().size() == 1);
        assertEquals(template.getName(), unfinished.adapter.getData().get(0).getSvgFileName());

        waitFor(() -> unfinished.recyclerView.findViewHolderForAdapterPosition(0) != null);
        unfinished.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tap on the row opens a popup instead of going straight to painting.
        assertTrue(unfinished.popupWindow.isShowing());
        unfinished.contentView.findViewById(R.id.tv_continue).performClick();
        // Continue closes the popup and starts the colouring screen, with the template's id and
        // name as extras.
        assertFalse(unfinished.popupWindow.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(template.getId().longValue(), next.getLongExtra("svg_path", -1));
        assertEquals(template.getName(), next.getStringExtra("svg_name"));

        // Delete: the row and the template's progress go, and the list empties.
        unfinished.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        unfinished.contentView.findViewById(R.id.tv_uw_delete).performClick();
        // After tv_uw_delete, delete_ok confirms. The row is then gone, the template's isPainted
        // is back to 0, and the adapter is empty.
        unfinished.contentView.findViewById(R.id.delete_ok).performClick();
        assertNull(GreenDaoUtils.queryUserWorkByTemplateId(template.getId()));
        assertEquals(0, GreenDaoUtils.queryTemplateById(template.getId()).getIsPainted());
        assertEquals(0, unfinished.adapter.getData().size());
    }

    /** A work row as the colouring screen (PathViewPro.saveUserWork) stores it. */
    private static UserWork paintedWork(ImgInfo template) {
        UserWork work = new UserWork();
        work.setActiveTime("2000-01-01 00:00:00");
        work.needSave = true;
        work.setPaintTime(System.currentTimeMillis());
        work.setSignature(String.valueOf(System.currentTimeMillis()));
        work.setSvgFileName(template.getName());
        work.setPaintProgress(0.4f);
        work.setIsHide(false);
        work.setImgInfoId(template.getId());
        // isFinished 0 is what keeps this work in the unfinished list.
        work.setIsFinished(0);
        work.setTypeId(template.getTypeId());
        work.setPaintPathJson("[1,2,3]");
        // The template is marked painted (1) with the same 0.4 progress and saved, so the delete
        // can be seen resetting isPainted to 0.
        template.setIsPainted(1);
        template.setPaintProgress(0.4f);
        GreenDaoUtils.updateTemplate(template);
        return work;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of 100 ms looper time plus a 50 ms sleep, about 5 s of wall time.
        // Unlike the other helpers, it does not fail inside the loop; it idles once more and
        // asserts at the end.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
