package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import app.util.GameConfig;
import app.util.NetworkUtils;
import standin.api.ApiStandIn;

/** J13: the hint task ("use N hints") is checked on each hint used and rewarded once when reached. */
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
    public void hintTaskCompletesOnTheNthHintUsed() {
        GameConfig.setAgeIndex(1);
        TemplateActivity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        waitFor(() -> GreenDaoUtils.queryTemplate("a001") != null);
        AppUtils.openToolPath(home, GreenDaoUtils.queryTemplate("a001"), false, "normal");
        Intent open = shadowOf(home).getNextStartedActivity();
        IpActivityTaskBean task = new IpActivityTaskBean();
        task.task_type = "101";
        task.tool_num = "2";
        NetworkUtils.setHintTasks(task);
        GreenDaoUtils.queryAppInfoBean().setEditHintCount(5);
        GreenDaoUtils.updateAppInfoBean();
        NewToolPathActivity paint = Robolectric.buildActivity(NewToolPathActivity.class, open).setup().get();
        waitFor(() -> paint.svgLoaded);
        paint.findViewById(id(paint, "fl_hint")).performClick();
        waitFor(() -> NetworkUtils.getToolCount() == 1);
        idle();
        assertEquals("101", NetworkUtils.getHintTasks().task_type);
        paint.findViewById(id(paint, "fl_hint")).performClick();
        waitFor(() -> NetworkUtils.getHintTasks() == null);
        assertEquals(2, NetworkUtils.getToolCount());
        assertEquals(3, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        // Rewarded once: a further hint counts nothing.
        paint.findViewById(id(paint, "fl_hint")).performClick();
        idle();
        assertNull(NetworkUtils.getHintTasks());
        assertEquals(2, NetworkUtils.getToolCount());
    }

    private static int id(NewToolPathActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
