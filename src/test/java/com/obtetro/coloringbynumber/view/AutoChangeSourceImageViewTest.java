/*
 * Serves a palmistry config with two templates and a one-second refresh, then adds an
 * AutoChangeSourceImageView to the home screen. It checks that the view shows index 0 and opens
 * the link matching that template's type when tapped. The view must then step to index 1, open the
 * other link, and wrap back to 0. The ApiStandIn server is shared by the class: it is started once
 * before the tests and stopped after them. waitFor drives the progress by advancing the main
 * looper and sleeping in turns.
 */
package com.obtetro.coloringbynumber.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.GameConfig;
import standin.api.ApiStandIn;

/** The palmistry image cycles the served pictures every refresh_time seconds and opens its link on tap. */
@RunWith(RobolectricTestRunner.class)
public class AutoChangeSourceImageViewTest {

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
    public void cyclesServedImagesAndOpensTheLinkOfItsType() {
        api.serve("http://cdn.example/paintbynumber/palmistry.json", "application/json", ("{\"is_active\":true,\"refresh_time\":1,"
                + "\"template\":[{\"thumbnail_url\":\"http://cdn.example/paintly/thumb/a001.png\",\"type\":1},"
                + "{\"thumbnail_url\":\"http://cdn.example/paintly/thumb/a002.png\",\"type\":2}],"
                + "\"faceClickUrl\":\"http://face.example/\",\"handClickUrl\":\"http://hand.example/\"}").getBytes(StandardCharsets.UTF_8));
        GameConfig.setAgeIndex(1);
        TemplateActivity home = Launcher.start();
        AutoChangeSourceImageView view = new AutoChangeSourceImageView(home);
        home.rootLayout.addView(view);
        view.loadTemplates();
        // currentIndex and templates are read as fields, which the test can reach because it sits
        // in the view's package.
        waitFor(() -> view.getDrawable() != null);
        assertEquals(0, view.currentIndex);
        tap(view);
        // The template at index 0 has type 1 and must start an activity whose data is
        // faceClickUrl. Type 2 at index 1 maps to handClickUrl.
        Intent face = shadowOf(home).getNextStartedActivity();
        assertNotNull(face);
        assertEquals("http://face.example/", face.getDataString());
        // Only the one-second refresh_time moves the index, so this wait shows the timer stepping
        // forward.
        waitFor(() -> view.currentIndex == 1);
        tap(view);
        assertEquals("http://hand.example/", shadowOf(home).getNextStartedActivity().getDataString());
        // With two templates the index wraps from 1 back to 0.
        waitFor(() -> view.currentIndex == 0);
        view.release();
        // After release the two loaded templates are still expected in the list.
        assertTrue(view.templates.size() == 2);
    }

    /**
     * A down and an up at the same instant and the same point, with no move between them, so the
     * view sees a plain click.
     */
    private static void tap(AutoChangeSourceImageView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s of real time. Each round advances the main looper by 100 ms of
        // simulated time, so the one-second refresh is reached after about ten rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The 50 ms real sleep lets work off the main thread advance between looper steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
