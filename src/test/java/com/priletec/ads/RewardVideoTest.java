/*
 * Checks that two paid pictures can each be unlocked by their own reward video, one after the
 * other, in one app process. The test inserts both pictures, starts the home screen once and runs
 * unlockWithVideo for each. unlockWithVideo waits until names finds the picture in the first home
 * tab, clicks it, closes one video early and then watches one to the end. It expects the colouring
 * screen for that picture's id. close clicks an ad dialog's close mark and lets the app run.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;
import template.detail.TemplateDetailFragment;
import z3.SaleType;

/** Reward videos through the ads module: one after another in the same process. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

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
    public void secondPaidPictureUnlocksWithItsOwnVideo() {
        // Ids 9101 and 9102 are what the colouring screen's intent must carry for each picture.
        GreenDaoUtils.insertTemplate(paid(9101L, "paid1"));
        GreenDaoUtils.insertTemplate(paid(9102L, "paid2"));
        TemplateActivity home = Launcher.start();
        unlockWithVideo(home, "paid1", 9101L);
        unlockWithVideo(home, "paid2", 9102L);
    }

    /**
     * Taps the picture and closes its video at once, which grants nothing; then watches the video
     * to the end and closes it: the picture opens to paint.
     */
    private static void unlockWithVideo(TemplateActivity home, String name, long id) {
        // Polls up to 100 times, running the app 50 ms each, until the list holds the name.
        for (int i = 0; i < 100 && names(home).indexOf(name) < 0; i++) {
            Launcher.run(50);
        }
        TemplateDetailFragment all = (TemplateDetailFragment) home.templateFragment.fragments.get(0);
        int position = names(home).indexOf(name);
        // Scrolling gives the item a view holder; the 200 ms run lets the scroll settle before it
        // is looked up.
        all.recyclerView.scrollToPosition(position);
        Launcher.run(200);
        all.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Launcher.run(200);
        View watch = home.templateFragment.rewardPopup.getContentView()
                .findViewById(R.id.template_reward_watch_reward_click_holder);
        watch.performClick();
        // The first video is closed at once, so the reward popup must still be showing.
        close(ShadowDialog.getLatestDialog());
        assertTrue(home.templateFragment.rewardPopup.isShowing());
        // Same button again; this dialog is kept and closed only after 5.5 s of app time.
        watch.performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        Launcher.run(5500);
        close(ad);
        // The consent asked for under the video is answered once it is seen.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // Answered only if such a dialog exists and is still showing.
        if (consent != null && consent.isShowing()) {
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        // Intents with no component are passed over until a screen of the app is reached.
        while (open.getComponent() == null) {
            open = shadowOf(home).getNextStartedActivity(); // the system's permission screen
        }
        assertEquals(NewToolPathActivity.class.getName(), open.getComponent().getClassName());
        // The picture's id travels as the svg_path long extra; enter_with_reward marks the reward
        // path.
        assertEquals(id, open.getLongExtra("svg_path", 0));
        assertTrue(open.getBooleanExtra("enter_with_reward", false));
    }

    /** Closes the video with its mark. */
    private static void close(Dialog ad) {
        // The second child of the content's first child is the close mark; the 200 ms run lets the
        // close reach the app before the caller checks.
        ViewGroup content = ad.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        Launcher.run(200);
    }

    /**
     * Builds a visible PAID picture in category 1 of type_0, with an active time and thumbnail
     * set.
     */
    private static ImgInfo paid(long id, String name) {
        ImgInfo info = new ImgInfo();
        info.setId(id);
        info.setName(name);
        info.setCategory("1");
        info.setTypeId("type_0");
        info.setSaleType(SaleType.PAID);
        info.setIsHide(false);
        info.setActiveTime("2024-04-01 00:00:00");
        info.setThumbnailUrl("http://cdn.example/paintly/thumb/a001.png");
        return info;
    }

    /** The names on the home tab's first page. */
    private static List<String> names(TemplateActivity home) {
        List<String> names = new ArrayList<>();
        // While the home screen loads, the fragment list, the first fragment or its adapter may
        // not exist yet; the list is then empty and indexOf gives -1.
        if (home.templateFragment.fragments != null && !home.templateFragment.fragments.isEmpty()
                && ((TemplateDetailFragment) home.templateFragment.fragments.get(0)).adapter != null) {
            for (ImgInfo info : ((TemplateDetailFragment) home.templateFragment.fragments.get(0)).adapter.getData()) {
                names.add(info.getName());
            }
        }
        return names;
    }
}
