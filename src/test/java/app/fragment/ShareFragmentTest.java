/*
 * Exercises the share screen that appears when a picture is fully painted, and the finished-work
 * version of it opened from the library tab. Each test launches the home screen through Launcher,
 * opens template TEMPLATE_ID with openPicture and paints it fully in finishPicture. It then works
 * on the ShareFragment placed in fl_share. openSavedWork leaves the colouring screen, reopens the
 * same work from the home screen's library and returns the overlay fragment. Loading, painting and
 * encoding all finish asynchronously, so every step is gated by waitFor, which advances the main
 * looper's clock. Taps go through tap or explicit sleeps to get past the 800 ms repeat-tap guard.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.Launcher;

import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.popup.VideoSaveProgressPopup;
import app.userwork.UserWorkFragment;
import app.util.AppUtils;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;
import template.detail.TemplateDetailFragment;

/** The finished picture's share screen, its save, Douyin share and the saved work's restart/delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFragmentTest {

    /**
     * Id of the picture under test. openPicture waits for it to appear in the catalogue's first
     * tab, and the database checks look the work and template up by it.
     */
    private static final long TEMPLATE_ID = 1001;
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
    public void finishingAndSavingWritesThePictureAndRecordsTheVideo() throws IOException, InterruptedException {
        TemplateActivity home = Launcher.start();
        NewToolPathActivity paint = finishPicture(openPicture(home));
        // This is the fragment that finishPicture waited for in fl_share.
        ShareFragment share = (ShareFragment) paint.getSupportFragmentManager().findFragmentById(R.id.fl_share);
        // The pixel check below needs the share path view to hold its SVG entity before the save
        // is tapped.
        waitFor(() -> share.getSharePathView().getSvgEntity() != null);
        // Granted before the tap, because the save writes into external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        share.getView().findViewById(R.id.rl_save).performClick();

        // The picture is written into this folder under the template's name, and the video is
        // written beside it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Paint By Number");
        File jpg = new File(dir, share.getTemplateName() + ".jpg");
        assertTrue(jpg.exists());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(jpg)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(1024, saved.getWidth());
        int coloured = 0;
        // Samples every 16th pixel in both directions. For a 1024-wide image that is 64 columns,
        // and over 100 samples in total must count as coloured.
        for (int x = 0; x < saved.getWidth(); x += 16) {
            for (int y = 0; y < saved.getHeight(); y += 16) {
                int p = saved.getPixel(x, y);
                // A sample counts as coloured when its red–green or green–blue gap exceeds 40. For
                // example, (200,200,205) is grey and is skipped, while (220,80,60) counts; this
                // keeps white, black and grey outlines out of the tally.
                if (Math.abs(Color.red(p) - Color.green(p)) > 40 || Math.abs(Color.green(p) - Color.blue(p)) > 40) {
                    coloured++;
                }
            }
        }
        assertTrue("the picture's colours are in the saved image", coloured > 100);
        // The recording runs VideoEncoder on Robolectric's MediaCodec/MediaMuxer: the muxer opens the
        // .mp4 beside the picture and the progress popup closes when the encoder reports its end.
        // Robolectric's MediaCodec gives no input surface, so here that end is onError before the
        // first frame; on a device onSuccess follows the frames and the "saved" toast.
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(progress instanceof VideoSaveProgressPopup);
        // waitFor advances the looper clock 100 ms per round, which lets the encoder's end
        // callback run and close the popup.
        waitFor(() -> !progress.isShowing());
        assertTrue(new File(dir, share.getTemplateName() + ".mp4").exists());
    }

    @Test
    public void restartAndDeleteOfASavedWork() throws InterruptedException {
        TemplateActivity home = Launcher.start();
        NewToolPathActivity paint = finishPicture(openPicture(home));
        // finishPicture has already stored the finished work, marked with isFinished 1.
        UserWork work = GreenDaoUtils.queryUserWorkByTemplateId(TEMPLATE_ID);
        assertEquals(1, work.getIsFinished());
        // The progress file is named after the work's display name plus "paint" and lives in the
        // app's files dir. Both restart and delete are checked to remove it.
        File progress = new File(RuntimeEnvironment.getApplication().getFilesDir(), AppUtils.getWorkDisplayName(work) + "paint");
        assertTrue(progress.exists());

        ShareFragment share = openSavedWork(home, paint);
        share.getView().findViewById(R.id.rl_restart).performClick();
        Thread.sleep(810); // the screen ignores a tap within 800 ms of the last one
        // Confirming the restart removes the work row and the progress file, and resets the
        // template to unpainted with zero progress.
        share.getView().findViewById(R.id.tv_uw_restart_ok).performClick();
        assertNull(GreenDaoUtils.queryUserWorkByTemplateId(TEMPLATE_ID));
        assertTrue(!progress.exists());
        ImgInfo template = GreenDaoUtils.queryTemplateById(TEMPLATE_ID);
        assertEquals(0, template.getIsPainted());
        assertEquals(0f, template.getPaintProgress(), 0f);
        // The restart reopens the colouring screen for the same template, with its id passed as
        // svg_path.
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(TEMPLATE_ID, reopened.getLongExtra("svg_path", -1));

        // The reopened picture is painted to the end again, so that a finished work exists for the
        // delete path.
        share = openSavedWork(home, finishPicture(reopened));
        share.getView().findViewById(R.id.rl_delete).performClick();
        Thread.sleep(810); // the screen ignores a tap within 800 ms of the last one
        // Confirming the delete removes the work row and leaves the same progress file absent.
        share.getView().findViewById(R.id.delete_ok_tv).performClick();
        assertNull(GreenDaoUtils.queryUserWorkByTemplateId(TEMPLATE_ID));
        assertTrue(!progress.exists());
    }

    @Test
    public void douyinButtonSharesTheVideoOnBothVariantsOfThePage() throws InterruptedException {
        TemplateActivity home = Launcher.start();
        NewToolPathActivity paint = finishPicture(openPicture(home));
        ShareFragment share = (ShareFragment) paint.getSupportFragmentManager().findFragmentById(R.id.fl_share);
        waitFor(() -> share.getSharePathView().getSvgEntity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The first tap records the video; with it recorded, a tap without Douyin asks to install it.
        share.getView().findViewById(R.id.rl_share_douyin).performClick();
        PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(progress instanceof VideoSaveProgressPopup);
        waitFor(() -> !progress.isShowing());
        // The second tap finds the video already recorded. With nothing installed under the target
        // package, it shows the toast asserted next.
        share.getView().findViewById(R.id.rl_share_douyin).performClick();
        assertEquals("请安装抖音", ShadowToast.getTextOfLatestToast());

        // Registers a minimal package under that name with Robolectric's package manager; the next
        // tap then raises an alert dialog instead of the toast.
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        douyin.applicationInfo = new ApplicationInfo();
        douyin.applicationInfo.packageName = douyin.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douyin);
        share.getView().findViewById(R.id.rl_share_douyin).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发布这条作品？", shadowOf(asked).getMessage().toString());
        // Dismissed so that the dialog from the saved-work page can be told apart from this one.
        asked.dismiss();

        // The finished work opened from 我的 → 已完成 shares the same way.
        openSavedWork(home, paint).getView().findViewById(R.id.rl_share_douyin).performClick();
        // A different instance shows that the saved-work page raised its own dialog, rather than
        // the earlier one still being reported as latest.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != asked);
        assertEquals("发布这条作品？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Taps the picture in the home catalogue and returns the colouring screen's intent. */
    private static Intent openPicture(TemplateActivity home) throws InterruptedException {
        // The catalogue's fragments and the first tab's adapter are created asynchronously after
        // launch, so both are awaited before the cast.
        waitFor(() -> home.templateFragment.fragments != null
                && ((TemplateDetailFragment) home.templateFragment.fragments.get(0)).adapter != null);
        TemplateDetailFragment all = (TemplateDetailFragment) home.templateFragment.fragments.get(0);
        waitFor(() -> all.adapter.getData().stream().anyMatch(info -> info.getId() == TEMPLATE_ID));
        // Finds TEMPLATE_ID's position in the adapter data. indexOf would give -1 if the id were
        // absent, but the wait above rules that out.
        tap(all.recyclerView, all.adapter.getData().stream().map(ImgInfo::getId).collect(Collectors.toList()).indexOf(TEMPLATE_ID));
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the home activity's queue.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the colouring screen and paints every shape. */
    private static NewToolPathActivity finishPicture(Intent intent) {
        // Built directly from the captured intent, because Robolectric does not start activities
        // by itself.
        NewToolPathActivity paint = Robolectric.buildActivity(NewToolPathActivity.class, intent).setup().get();
        waitFor(() -> paint.svgLoaded);
        // paintAll fills every shape; the share fragment is then expected to appear in fl_share.
        paint.pathView.paintAll();
        waitFor(() -> paint.getSupportFragmentManager().findFragmentById(R.id.fl_share) instanceof ShareFragment);
        return paint;
    }

    /** 继续 goes home, and 我的 → 已完成 opens the finished work. */
    private static ShareFragment openSavedWork(TemplateActivity home, NewToolPathActivity paint) throws InterruptedException {
        // The home activity is handed the intent that share_next_tv started via onNewIntent,
        // because nothing delivers it under Robolectric.
        paint.findViewById(R.id.share_next_tv).performClick();
        home.onNewIntent(shadowOf(paint).getNextStartedActivity());
        // Bottom tab 3 is the library; inside it, tab 1 of uw_tabs lists finished works.
        home.bottomTab.getTabAt(3).select();
        ((TabLayout) home.libraryFragment.getView().findViewById(R.id.uw_tabs)).getTabAt(1).select();
        UserWorkFragment finished = (UserWorkFragment) home.libraryFragment.getChildFragmentManager().getFragments()
                .stream().filter(UserWorkFragment.class::isInstance).findFirst().get();
        // Exactly one finished work is expected, so the card at position 0 is the one just
        // painted.
        waitFor(() -> finished.adapter != null && finished.adapter.getData().size() == 1);
        tap(finished.recyclerView, 0);
        // The tapped work is shown in home's overlayFragment, which is ready once it holds the
        // template info.
        waitFor(() -> home.overlayFragment != null && home.overlayFragment.getImgInfo() != null);
        return home.overlayFragment;
    }

    /** Taps a card of a list, past the app's 800 ms repeat-tap guard. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        // Sleeps past the 800 ms guard first, because the previous tap may have happened only
        // moments earlier.
        Thread.sleep(810);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the tasks that the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Allows up to 15 s of wall time. Each round moves the main looper's clock 100 ms, so
        // posted delays and timers fire, then sleeps 20 ms for background threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
