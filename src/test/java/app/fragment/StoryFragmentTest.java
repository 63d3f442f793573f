/*
 * Checks the story tab on the home screen against the stories ApiStandIn serves. It first stores a
 * template named a004 as painted, opens bottom tab 1 and waits for the adapter to fill. It then
 * asserts the single story, which of its roles are finished and how many role avatars its row
 * draws. Finally it checks that tapping the row starts StoryActivity with the story's content URL.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The story tab: the stand-in's stories with their role avatars, and a tap opens the story. */
@RunWith(RobolectricTestRunner.class)
public class StoryFragmentTest {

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
    public void storyTabListsTheStoriesAndOpensOne() throws Exception {
        // A role whose picture is painted (isPainted 2) is marked finished.
        ImgInfo painted = new ImgInfo();
        painted.setName("a004");
        // The asserts below expect this painted row to mark the first role of story_sea finished,
        // while the second role, with no such row, stays unfinished.
        painted.setIsPainted(2);
        GreenDaoUtils.insertTemplate(painted);

        TemplateActivity activity = Launcher.start();
        activity.bottomTab.getTabAt(1).view.performClick();
        StoryFragment fragment = activity.homeFragment;
        Launcher.waitFor(() -> fragment.adapter != null && fragment.adapter.getData().size() > 0);

        // The loading view is hidden once the data has arrived.
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
        assertEquals(1, fragment.adapter.getData().size());
        StoryCover.StoryBean story = fragment.adapter.getData().get(0);
        assertEquals("story_sea", story.getId());
        assertTrue(story.getRoleItems().get(0).getIsPicFinish());
        assertEquals(false, story.getRoleItems().get(1).getIsPicFinish());

        RecyclerView list = fragment.recyclerView;
        // Robolectric lays nothing out by itself, so the list is measured and laid out at
        // 1080×1920 to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Adapter positions start after the header rows, so the first story sits at
        // getHeaderLayoutCount().
        View row = list.getLayoutManager().findViewByPosition(fragment.adapter.getHeaderLayoutCount());
        // The row holds one avatar view per role item; story_sea has two.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.ll_role_items)).getChildCount());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(story.getContent_url(), started.getStringExtra(StoryActivity.EXTRA_STORY_URL));
    }
}
