/*
 * Exercises the story screen under Robolectric, reaching it from the list under the bottom bar's
 * second tab and building StoryActivity from the intent that tap records. One test follows a story
 * through its intro and through a tap below the header picture that must start nothing. It then
 * starts the colouring screen for picture a006 and sends back results that mark pictures painted
 * in the database until story_sea counts as finished. The other test deletes the intro picture and
 * checks that the screen still shows its list. Both tests share one ApiStandIn server for the
 * class.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.IOException;

import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The story screen, opened from the story tab as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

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
    public void storyPictureOpensTheColouringScreenAndStoryCompletesWhenAllAreDone() throws Exception {
        TemplateActivity main = Launcher.start();
        main.bottomTab.getTabAt(1).view.performClick();
        Launcher.waitFor(() -> main.homeFragment.recyclerView.getChildCount() > 1);
        main.homeFragment.recyclerView.getChildAt(1).performClick(); // 0: the header
        Intent open = shadowOf(main).getNextStartedActivity();

        // The controller is kept so that later newIntent calls reach this same StoryActivity
        // instance, the way the colouring screen's result comes back.
        ActivityController<StoryActivity> controller = Robolectric.buildActivity(StoryActivity.class, open).setup();
        StoryActivity story = controller.get();
        Launcher.waitFor(() -> story.adapter.getData().size() > 0);
        // The first visit shows the intro.
        assertEquals(View.VISIBLE, story.findViewById(R.id.iv_story_intro).getVisibility());
        // The RecyclerView is measured and laid out by hand so the header has its size and
        // findViewByPosition can return laid-out rows.
        layout(story);
        // A tap on the header's first row below its picture hits no role.
        int below = story.headerView.background.getHeight();
        // The y coordinate equals the header background's height, the first pixel row just under
        // the picture; a DOWN then an UP at x 10 form a tap there, and no started activity means
        // it hit no role.
        story.headerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, below, 0));
        story.headerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, below, 0));
        assertNull(shadowOf(story).getNextStartedActivity());

        ThemeMultipleItem boat = pictureItem(story, "a006");
        // The adapter's data excludes the header, so the header count is added to turn a data
        // index into an adapter position.
        int position = story.adapter.getData().indexOf(boat) + story.adapter.getHeaderLayoutCount();
        story.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.cv_item).performClick();
        Launcher.waitFor(() -> shadowOf(story).peekNextStartedActivity() != null);
        Intent paint = shadowOf(story).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
        // The outgoing svg_path extra carries the template's database id as a long; the -1 default
        // makes a missing extra fail the check.
        assertEquals((long) boat.imgInfo.getId(), paint.getLongExtra("svg_path", -1));
        assertTrue(paint.getBooleanExtra("is_story", false));

        // The colouring screen comes back with the painted picture: the story tab marks its role
        // finished (event 1021), and the story is complete only once all its pictures are painted.
        finish("a006");
        // On the way back, svg_path carries the picture name instead, together with
        // change_template_color set to true.
        controller.newIntent(changed("a006"));
        Launcher.waitFor(() -> main.homeFragment.adapter.getData().get(0).getRoleItems().get(1).getIsPicFinish());
        // With only a006 finished the story is not complete; finishing a004 as well is what makes
        // story_sea count as finished.
        assertFalse(AppPrefs.isModuleFinished("story_sea"));
        finish("a004");
        controller.newIntent(changed("a004"));
        Launcher.waitFor(() -> AppPrefs.isModuleFinished("story_sea"));
    }

    @Test
    public void storyWhoseIntroPictureIsMissingStillOpens() {
        TemplateActivity main = Launcher.start();
        main.bottomTab.getTabAt(1).view.performClick();
        Launcher.waitFor(() -> main.homeFragment.recyclerView.getChildCount() > 1);
        // An incomplete download: the story's resources are unzipped but its intro picture is not there.
        assertTrue(new File(main.getFilesDir(), "story/story_sea/intro.png").delete());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        main.homeFragment.recyclerView.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, open).setup().get();
        Launcher.waitFor(() -> story.adapter.getData().size() > 0);
        Launcher.run(1500); // the intro's posted picture load and its slide-in time
        layout(story);
        // The screen must neither close itself nor hide its list when the intro picture decodes to
        // null.
        assertFalse(story.isFinishing());
        assertTrue(story.recyclerView.isShown());
        assertTrue(story.recyclerView.getChildCount() > 1);
    }

    /**
     * A linear search over the adapter data that skips items without a template and fails the test
     * with the picture name when none matches.
     */
    private static ThemeMultipleItem pictureItem(StoryActivity story, String name) {
        for (ThemeMultipleItem item : story.adapter.getData()) {
            if (item.imgInfo != null && name.equals(item.imgInfo.getName())) {
                return item;
            }
        }
        throw new AssertionError("no picture " + name);
    }

    /**
     * Marks a picture finished the way the colouring screen leaves it: isPainted 2 is the finished
     * state, and updateTemplate stores the row with insertOrReplace.
     */
    private static void finish(String name) {
        ImgInfo imgInfo = GreenDaoUtils.queryTemplate(name);
        assertNotNull(imgInfo);
        imgInfo.setIsPainted(2);
        GreenDaoUtils.updateTemplate(imgInfo);
    }

    private static Intent changed(String name) {
        return new Intent().putExtra("change_template_color", true).putExtra("svg_path", name);
    }

    private static void layout(StoryActivity story) {
        story.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        story.recyclerView.layout(0, 0, 1080, 4000);
    }
}
