/*
 * Follows one hint task across three screens. The Mickey page is opened so the event's hint task
 * is fetched. A theme picture is then opened from the home banner and three hints are used on the
 * colouring screen. Finally the theme screen is restarted twice while its Lottie starts are
 * recorded. The ApiStandIn server runs once per class, so every screen reads the same served
 * config. The helpers lay the theme list out at a fixed size so a card can be found by position,
 * and they poll the main looper until a condition holds.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivityTest;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.NetworkUtils;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The hint task ("use N hints") counts each hint used and its reward plays once where Mickey shows. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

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
    public void hintTaskDoneWhileColouringPlaysItsRewardOnTheThemeScreenOnce() throws Exception {
        // The remote config turns the Mickey event on; its page serves the task "use 3 hints".
        MickeyActivityTest.serveEvent(api);
        TemplateActivity home = Launcher.start();
        MickeyActivity mickey = MickeyActivityTest.open(home);
        // The hint task arrives asynchronously after the page opens, so the test polls until it is
        // set before reading tool_num.
        waitFor(() -> NetworkUtils.getHintTasks() != null);
        assertEquals("3", NetworkUtils.getHintTasks().tool_num);
        // Closing the Mickey page returns to the home screen, whose banner is used next.
        mickey.backButton.performClick();

        // The home banner opens the garden theme, with the Mickey button; a picture is coloured.
        ((ViewGroup) home.templateFragment.banner.getChildAt(0)).getChildAt(0).performClick();
        // Robolectric does not launch the started activity itself, so the theme screen is built
        // from the intent the banner click recorded. The controller is kept so the screen's
        // lifecycle can be driven later.
        ActivityController<ThemeActivity> themeScreen = Robolectric.buildActivity(ThemeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ThemeActivity theme = themeScreen.get();
        waitFor(() -> theme.adapter != null && theme.adapter.getData().size() > 0);
        // Keeps the card tap more than 800 ms after the banner tap, beyond the app's double-tap
        // guard.
        Thread.sleep(810);
        pictureCard(theme, "a002").performClick();
        Intent open = shadowOf(theme).getNextStartedActivity();
        // Pauses and stops the theme screen as it would be behind the colouring screen, so that
        // restart and resume later take its return path.
        themeScreen.pause().stop();
        NewToolPathActivity paint = Robolectric.buildActivity(NewToolPathActivity.class, open).setup().get();
        waitFor(() -> paint.svgLoaded);
        for (int i = 0; i < 3; i++) {
            paint.findViewById(R.id.fl_hint).performClick();
        }
        // Three hint clicks give a tool count of 3, equal to the served task's tool_num.
        assertEquals(3, NetworkUtils.getToolCount());
        paint.onBackPressed();
        assertTrue(paint.isFinishing());

        // Back on the theme screen the reward plays: the Lottie shows and runs once, the GIF with it.
        List<String> plays = new ArrayList<>();
        // The listener is attached before the restart, so the very first Lottie start is recorded.
        listen(theme, plays);
        themeScreen.restart().resume();
        // Waits for one recorded start and for the Lottie to be hidden again, which marks the end
        // of the play.
        waitFor(() -> plays.size() == 1 && theme.lottieView.getVisibility() == View.GONE);
        assertEquals("[shown with the GIF running]", plays.toString());
        // After the play the GIF is stopped and the hint task is cleared. Clearing the task is
        // what keeps the next return silent.
        assertFalse(theme.gifDrawable.isRunning());
        assertNull(NetworkUtils.getHintTasks());
        // Done once: the next return plays nothing.
        listen(theme, plays);
        themeScreen.pause().stop().restart().resume();
        // Gives any replay 500 ms of looper time in which to start.
        Launcher.run(500);
        assertEquals(1, plays.size());
        assertEquals(3, NetworkUtils.getToolCount());
    }

    /** Notes each start of the theme screen's Mickey Lottie. */
    private static void listen(ThemeActivity theme, List<String> plays) {
        theme.lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility and GIF state are read at the moment the animation starts. A play
                // while hidden, or with the GIF stopped, records "not shown".
                plays.add(theme.lottieView.getVisibility() == View.VISIBLE && theme.gifDrawable.isRunning()
                        ? "shown with the GIF running" : "not shown");
            }
        });
    }

    /**
     * Lays the list out at 1080×4000 px so its cards become real child views. The data index plus
     * the adapter's header count gives the layout position. The card must fall within the 4000 px
     * height; otherwise findViewByPosition has no view to return. If no item has the name, an
     * AssertionError is thrown.
     */
    private static View pictureCard(ThemeActivity theme, String name) {
        theme.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        theme.recyclerView.layout(0, 0, 1080, 4000);
        List<ThemeMultipleItem> data = theme.adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Items without imgInfo are skipped, so only picture rows are matched by name.
            if (data.get(i).imgInfo != null && name.equals(data.get(i).imgInfo.getName())) {
                return theme.recyclerView.getLayoutManager().findViewByPosition(i + theme.adapter.getHeaderLayoutCount())
                        .findViewById(R.id.cv_item);
            }
        }
        throw new AssertionError("no picture " + name);
    }

    /**
     * Polls for up to 15 s of wall-clock time. Each pass advances the main looper 50 ms and sleeps
     * 50 ms so background threads can post their results. On timeout it fails with an
     * AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
