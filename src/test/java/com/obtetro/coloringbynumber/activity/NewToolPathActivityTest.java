/*
 * Exercises the colouring screen. Each test starts the launcher, waits for the home tab's template
 * list, taps a template by id and builds the colouring activity from the intent that tap started.
 * The helpers drive the palette by scrolling to a colour and clicking it, find an unpainted shape
 * of that number, and tap its centre mapped through the view's base matrix. State is checked both
 * on the screen's fields and in the database through GreenDaoUtils, which keeps progress, finish
 * flags and tool counts between activities. waitFor advances the main looper in 50 ms steps for at
 * most 500 passes, then asserts.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserWork;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.fragment.ShareFragment;
import app.util.AppPrefs;
import app.util.AppUtils;
import standin.api.ApiStandIn;
import t4.PaintColorList;
import t4.ShapeItem;
import template.detail.TemplateDetailFragment;

/**
 * The colouring screen: a template of the stand-in's catalogue, synced as the app does, is
 * tapped on the home tab after the launcher start and coloured by tapping the palette and the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewToolPathActivityTest {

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
    public void colouringEveryRegionFinishesAndSavesThePicture() throws Exception {
        // The open helper returns only once the SVG is loaded and the view's base matrix exists.
        NewToolPathActivity activity = open(1001L);
        int total = activity.svgData.getPaths().size();
        // Allows at most one round per shape, a bound that holds even if each round fills only one
        // shape; the loop stops early once the screen reports finished.
        for (int round = 0; round < total && !activity.finished; round++) {
            // Picks the first palette entry that still has shapes left. This relies on finished
            // being set once every entry is full, which ends the loop before the scan could run
            // past the list.
            int position = 0;
            while (activity.paletteEntries.get(position).getPaintCount() == activity.paletteEntries.get(position).getTotalCount()) {
                position++;
            }
            PaintColorList.BlockEntry entry = activity.paletteEntries.get(position);
            clickColour(activity, position);
            // Clicking a colour selects its number in the path view.
            assertEquals(entry.getCircleId(), activity.pathView.getSelectPathId());
            // Searches again after each tap, since one tap paints one shape. The total bound keeps
            // a tap that misses from looping forever.
            for (int i = 0; i < total && unpainted(activity, entry.getCircleId()) != null; i++) {
                tap(activity, unpainted(activity, entry.getCircleId()));
            }
            assertEquals(entry.getTotalCount(), entry.getPaintCount());
        }
        assertTrue(activity.finished);
        assertEquals(total, activity.pathView.paintedIds.size());
        // The share fragment is added asynchronously after the finish, so the test polls for it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_share) instanceof ShareFragment);
        assertTrue(NewToolPathActivity.isSharing(activity));

        UserWork work = GreenDaoUtils.queryUserWorkByTemplateId(1001L);
        // The saved work holds a finished flag of 1 and progress of 1.0. Its painted-path JSON
        // holds one id per shape.
        assertEquals(1, (int) work.getIsFinished());
        assertEquals(1F, work.getPaintProgress(), 0F);
        assertEquals(total, new Gson().fromJson(work.getPaintPathJson(), Integer[].class).length);
        // A finished template is marked isPainted 2; the unfinished case below expects 1.
        assertEquals(2, (int) GreenDaoUtils.queryTemplateById(1001L).getIsPainted());
        // The painted image is saved in the files dir under the display name plus the suffix
        // "paint".
        assertTrue(new File(activity.getFilesDir(), AppUtils.getImgDisplayName(GreenDaoUtils.queryTemplateById(1001L)) + "paint").isFile());

        // "Next" on the share page brings the home screen back to redraw the picture.
        activity.findViewById(R.id.share_next_tv).performClick();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), home.getComponent().getClassName());
        // On this path the same extra key carries the picture name as a string. The home tab's
        // tap, by contrast, puts the template id there as a long.
        assertEquals("a001", home.getStringExtra("svg_path"));
    }

    @Test
    public void aTextureTemplateIsUnzippedAndTheWandPaintsTheRest() throws Exception {
        // 1008 is a texture template, and opening it must leave the unzipped SVG at t001/t001.svg.
        NewToolPathActivity activity = open(1008L);
        assertTrue(new File(activity.getFilesDir(), "t001/t001.svg").isFile());
        assertTrue(activity.pathView.textureMode);
        assertNotNull(activity.pathView.textureBitmap);
        clickColour(activity, 0);
        ShapeItem item = unpainted(activity, activity.paletteEntries.get(0).getCircleId());
        tap(activity, item);
        assertTrue(item.isPainted());

        // The wand count is read from the database before and after, and the label must show the
        // decremented value.
        int wands = GreenDaoUtils.queryAppInfoBean().getToolWandCount();
        // A single wand paints every remaining shape, so the picture finishes without further
        // taps.
        activity.findViewById(R.id.fl_wand).performClick();
        assertEquals(wands - 1, GreenDaoUtils.queryAppInfoBean().getToolWandCount());
        assertEquals(String.valueOf(wands - 1), activity.wandCountView.getText().toString());
        assertTrue(activity.finished);
        assertEquals(activity.svgData.getPaths().size(), activity.pathView.paintedIds.size());
        assertEquals(1, (int) GreenDaoUtils.queryUserWorkByTemplateId(1008L).getIsFinished());
        waitFor(() -> NewToolPathActivity.isSharing(activity));
    }

    @Test
    public void leavingAnUnfinishedPictureSavesItAndReopeningRestoresIt() throws Exception {
        NewToolPathActivity activity = open(1002L);
        PaintColorList.BlockEntry entry = activity.paletteEntries.get(0);
        clickColour(activity, 0);
        ShapeItem item = unpainted(activity, entry.getCircleId());
        tap(activity, item);
        assertTrue(item.isPainted());

        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        // Back on an unfinished picture shows a leave popup instead of closing, and credits the
        // first-paint hint bonus at that point.
        activity.onBackPressed();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The hint count rises by exactly the first-paint hint number stored in prefs.
        assertEquals(hints + AppPrefs.getFirstPaintHintNumber(activity), GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        // Leaving from the popup closes the screen and returns to the home screen with the flag
        // asking it to redraw this template's colours.
        popup.getContentView().findViewById(R.id.tv_leave_paint).performClick();
        assertTrue(activity.isFinishing());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("change_template_color", false));
        assertEquals("a002", back.getStringExtra("svg_path"));

        int total = activity.svgData.getPaths().size();
        UserWork work = GreenDaoUtils.queryUserWorkByTemplateId(1002L);
        assertEquals(0, (int) work.getIsFinished());
        // Progress is painted shapes divided by total, here 1/total, checked within 0.001.
        assertEquals(1F / total, work.getPaintProgress(), 0.001F);
        // The painted-path JSON is a plain array of ids in paint order, here a single id.
        assertEquals("[" + item.getId() + "]", work.getPaintPathJson());
        assertEquals(1, (int) GreenDaoUtils.queryTemplateById(1002L).getIsPainted());
        assertTrue(new File(activity.getFilesDir(), AppUtils.getImgDisplayName(GreenDaoUtils.queryTemplateById(1002L)) + "paint").isFile());

        // Reopening rebuilds the screen from the saved work: the same id list, the shape marked
        // painted, and the first entry's count at 1.
        NewToolPathActivity reopened = open(1002L);
        assertEquals(Arrays.asList(item.getId()), reopened.pathView.paintedIds);
        assertTrue(reopened.svgData.getPaths().get(item.getId()).isPainted());
        assertEquals(1, reopened.paletteEntries.get(0).getPaintCount());
        assertFalse(reopened.finished);
    }

    @Test
    public void aHintZoomsOntoTheSelectedNumberAndTheBrushPaintsOnItsOwn() throws Exception {
        NewToolPathActivity activity = open(1005L);
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        int hints = info.getEditHintCount();
        // A hint costs one from the database count, shows the new count, and zooms the path view
        // onto the selected number.
        activity.findViewById(R.id.fl_hint).performClick();
        assertEquals(hints - 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals(String.valueOf(hints - 1), activity.hintCountView.getText().toString());
        waitFor(activity.pathView::isZoomedIn);

        // With the stored count set to 0 and written back, the next hint click only shows the
        // no-hint toast.
        info.setEditHintCount(0);
        GreenDaoUtils.updateAppInfoBean();
        activity.findViewById(R.id.fl_hint).performClick();
        assertEquals(activity.getString(R.string.new_tool_no_hint), ShadowToast.getTextOfLatestToast());

        int brushes = GreenDaoUtils.queryAppInfoBean().getToolBrushCount();
        // The served brush time (3 s) runs on the looper's clock; unpaused, Robolectric runs each
        // animation's frames at once and jumps that clock past the brush's wall-clock ticks.
        ShadowChoreographer.setPaused(true);
        // The brush costs one brush and then paints on its own until the screen finishes; brushing
        // is false again afterwards.
        activity.findViewById(R.id.fl_brush).performClick();
        assertEquals(brushes - 1, GreenDaoUtils.queryAppInfoBean().getToolBrushCount());
        waitFor(() -> activity.finished);
        assertEquals(activity.svgData.getPaths().size(), activity.pathView.paintedIds.size());
        assertFalse(activity.brushing);
    }

    @Test
    public void aTemplateWhoseSvgCannotBeHadShowsTheErrorWithoutCrashing() throws Exception {
        // The catalogue points at a file the server no longer has: the network error popup
        // offers a retry, which loads the picture once the server has it again.
        TemplateActivity home = Launcher.start();
        // The template list syncs in the background, so 1003 must be in the database before its
        // URL can be changed.
        waitFor(() -> GreenDaoUtils.queryTemplateById(1003L) != null);
        ImgInfo gone = GreenDaoUtils.queryTemplateById(1003L);
        String url = "http://cdn.example/paintly/svg/gone.svg";
        gone.setContentUrl(url);
        // The record is written back so that the home tab and the colouring screen load the
        // changed URL.
        GreenDaoUtils.updateTemplate(gone);
        NewToolPathActivity activity = tap(home, 1003L);
        waitFor(() -> activity.networkErrorPopup != null && activity.networkErrorPopup.isShowing());
        assertFalse(activity.isFinishing());
        // The failed download left no file behind.
        assertFalse(AppUtils.hasSvgFile("a003", false));
        // Serving the file now lets the retry succeed.
        api.serve(url, "image/svg+xml", svg("a003"));
        activity.networkErrorPopup.getContentView().findViewById(R.id.tv_try_again).performClick();
        waitFor(() -> activity.svgLoaded);
        assertFalse(activity.networkErrorPopup.isShowing());

        // A file that is no SVG: a toast, the screen closes and the file is removed.
        api.serve("http://cdn.example/paintly/svg/a004.svg", "image/svg+xml", "<html>gone</html>".getBytes());
        Launcher.run(1000); // the next tap comes later than the app's 800 ms double-tap guard
        NewToolPathActivity broken = tap(home, 1004L);
        waitFor(broken::isFinishing);
        assertEquals(activity.getString(R.string.new_tool_load_failed), ShadowToast.getTextOfLatestToast());
        // The invalid file was deleted rather than left for the next open.
        assertFalse(AppUtils.hasSvgFile("a004", false));
    }

    @Test
    public void aTemplateTappedOnTheHomeTabOpensTheColouringScreen() throws Exception {
        NewToolPathActivity activity = open(1001L);
        assertEquals(GreenDaoUtils.queryTemplateById(1001L).getName(), activity.picName);
        assertFalse(activity.paletteEntries.isEmpty());
    }

    /**
     * Returns the home tab's detail fragment only when it is resumed and its adapter exists. In
     * every other case, including before the home fragment is added, it returns null, so callers
     * poll it.
     */
    private static TemplateDetailFragment detail(TemplateActivity home) {
        if (home.templateFragment == null || !home.templateFragment.isAdded()) {
            return null;
        }
        for (Fragment fragment : home.templateFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof TemplateDetailFragment && fragment.isResumed() && ((TemplateDetailFragment) fragment).adapter != null) {
                return (TemplateDetailFragment) fragment;
            }
        }
        return null;
    }

    /** Taps the template on the home tab, as a user opens a picture, and follows to its screen. */
    private static NewToolPathActivity tap(TemplateActivity home, long id) throws InterruptedException {
        // Polls until the list holds the id. The data index is then shifted by the header count to
        // get the RecyclerView position; for example, two headers and the template at index 3 give
        // position 5.
        waitFor(() -> detail(home) != null && detail(home).adapter.getData().stream().anyMatch(t -> t.getId() == id));
        TemplateDetailFragment detail = detail(home);
        List<ImgInfo> data = detail.adapter.getData();
        int position = detail.adapter.getHeaderLayoutCount() + data.indexOf(data.stream().filter(t -> t.getId() == id).findFirst().get());
        // Scrolls first because a view holder exists only for positions that have been laid out.
        detail.recyclerView.scrollToPosition(position);
        waitFor(() -> detail.recyclerView.findViewHolderForAdapterPosition(position) != null);
        detail.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The tap passes the template id as a long under svg_path; -1 would mean the extra was
        // missing.
        assertEquals(id, intent.getLongExtra("svg_path", -1));
        // Robolectric does not start the next activity itself, so the screen is built and set up
        // from the intent.
        return Robolectric.buildActivity(NewToolPathActivity.class, intent).setup().get();
    }

    /**
     * Starts the launcher afresh for every open. It also waits for the base matrix, which the
     * shape-tapping helper needs to map points.
     */
    private static NewToolPathActivity open(long id) throws InterruptedException {
        NewToolPathActivity activity = tap(Launcher.start(), id);
        waitFor(() -> activity.svgLoaded && activity.pathView.baseMatrix != null);
        return activity;
    }

    /**
     * Reads the file the ApiStandIn data holds for this name, by a path relative to the run's
     * working directory.
     */
    private static byte[] svg(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/standin/data/hosts/cdn.example/paintly/svg/" + name + ".svg"));
    }

    /**
     * performClick returns true only when a click listener ran, so the assertion catches a colour
     * that ignored the tap.
     */
    private static void clickColour(NewToolPathActivity activity, int position) throws InterruptedException {
        activity.paletteView.scrollToPosition(position);
        waitFor(() -> activity.paletteView.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = activity.paletteView.findViewHolderForAdapterPosition(position);
        assertTrue(holder.itemView.findViewById(R.id.click_color).performClick());
    }

    /**
     * Returns the first unpainted shape with that number, in path order, or null once all are
     * painted.
     */
    private static ShapeItem unpainted(NewToolPathActivity activity, int number) {
        for (ShapeItem item : activity.svgData.getPaths()) {
            if (item.getNumber() == number && !item.isPainted()) {
                return item;
            }
        }
        return null;
    }

    /** A finger down and up on a point inside the shape, as the screen maps it. */
    private static void tap(NewToolPathActivity activity, ShapeItem item) {
        // Takes the first rectangle of the shape's region; that rectangle lies wholly in the
        // region, so its centre is inside the shape.
        Rect rect = new Rect();
        assertTrue(new RegionIterator(item.getRegion()).next(rect));
        float[] point = {rect.exactCenterX(), rect.exactCenterY()};
        // Shape coordinates are in picture space, and the base matrix maps them to the view's
        // touch coordinates.
        activity.pathView.baseMatrix.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
        // The up comes 50 ms after the down at the same point, short and still enough to count as
        // a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0);
        activity.pathView.dispatchTouchEvent(down);
        activity.pathView.dispatchTouchEvent(up);
        // Runs the work the tap posted before the caller checks the painted state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 500 passes of 50 ms looper time plus a 20 ms sleep, about 25 s simulated and 10 s
     * real. It then asserts, so a timeout fails with the condition false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
