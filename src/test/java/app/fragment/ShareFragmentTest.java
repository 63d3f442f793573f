package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.popup.VideoSaveProgressPopup;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;
import startup.StartupTask;

/** J17/J18/J28: the finished picture's share screen, its save and the saved work's restart/delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFragmentTest {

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
    public void finishingAndSavingWritesThePictureAndRecordsTheVideo() throws IOException {
        NewToolPathActivity paint = finishPicture();
        ShareFragment share = (ShareFragment) paint.getSupportFragmentManager().findFragmentById(R.id.fl_share);
        waitFor(() -> share.getSharePathView().getSvgEntity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        share.getView().findViewById(R.id.rl_save).performClick();

        File dir = new File(Environment.getExternalStorageDirectory(), "Paint By Number");
        File jpg = new File(dir, share.getTemplateName() + ".jpg");
        assertTrue(jpg.exists());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(jpg)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(1024, saved.getWidth());
        int coloured = 0;
        for (int x = 0; x < saved.getWidth(); x += 16) {
            for (int y = 0; y < saved.getHeight(); y += 16) {
                int p = saved.getPixel(x, y);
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
        waitFor(() -> !progress.isShowing());
        assertTrue(new File(dir, share.getTemplateName() + ".mp4").exists());
    }

    @Test
    public void restartAndDeleteOfASavedWork() throws InterruptedException {
        finishPicture();
        UserWork work = GreenDaoUtils.queryUserWorkByTemplateId(TEMPLATE_ID);
        assertEquals(1, work.getIsFinished());
        File progress = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a001paint");

        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        ShareFragment share = openSavedWork(main);
        share.getView().findViewById(R.id.rl_restart).performClick();
        share.getView().findViewById(R.id.tv_uw_restart_ok).performClick();
        assertNull(GreenDaoUtils.queryUserWorkByTemplateId(TEMPLATE_ID));
        assertTrue(!progress.exists());
        ImgInfo template = GreenDaoUtils.queryTemplateById(TEMPLATE_ID);
        assertEquals(0, template.getIsPainted());
        assertEquals(0f, template.getPaintProgress(), 0f);
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(TEMPLATE_ID, reopened.getLongExtra("svg_path", -1));

        finishPicture();
        share = openSavedWork(main);
        share.getView().findViewById(R.id.rl_delete).performClick();
        Thread.sleep(810); // the screen ignores a tap within 800 ms of the last one
        share.getView().findViewById(R.id.delete_ok_tv).performClick();
        assertNull(GreenDaoUtils.queryUserWorkByTemplateId(TEMPLATE_ID));
        assertTrue(!progress.exists());
    }

    /** Syncs the catalogue as the app does, opens the colouring screen and paints every shape. */
    private static NewToolPathActivity finishPicture() {
        StartupTask.run();
        waitFor(() -> GreenDaoUtils.queryTemplateById(TEMPLATE_ID) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewToolPathActivity.class);
        intent.putExtra("svg_path", TEMPLATE_ID);
        NewToolPathActivity paint = Robolectric.buildActivity(NewToolPathActivity.class, intent).setup().visible().get();
        waitFor(() -> paint.svgLoaded);
        paint.pathView.paintAll();
        waitFor(() -> paint.getSupportFragmentManager().findFragmentById(R.id.fl_share) instanceof ShareFragment);
        return paint;
    }

    /** The finished-works list opens a work this way (J25/J28). */
    private static ShareFragment openSavedWork(TemplateActivity main) {
        main.showCommunityFragment(TEMPLATE_ID, "a001");
        shadowOf(Looper.getMainLooper()).idle();
        ShareFragment share = (ShareFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        waitFor(() -> share.getImgInfo() != null);
        return share;
    }

    private static void waitFor(BooleanSupplier condition) {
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
