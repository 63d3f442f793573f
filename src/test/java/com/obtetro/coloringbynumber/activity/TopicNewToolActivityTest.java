/*
 * Follows a lipstick picture from the home banner to its topic colouring screen and checks that
 * the share poster really holds the painted picture. The test serves a theme JSON with one topic
 * picture and registers a package under the share target's name, so the share finds it installed.
 * The banner tap starts ThemeActivity, and that screen's last row starts TopicNewToolActivity.
 * Native graphics mode makes drawing produce real pixels, so the saved PNG can be sampled for
 * colour. ApiStandIn is shared by the class.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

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
import java.nio.charset.StandardCharsets;
import java.util.List;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/** The topic (lipstick) picture's poster and its share to WeChat Moments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicNewToolActivityTest {

    /** The home banner's theme, served as a topic theme with one lipstick picture. */
    private static final String THEME = "{\"id\":\"lipstick\",\"themeId\":\"lipstick\",\"name\":\"口红\","
            + "\"header\":{\"themeId\":\"lipstick\",\"title\":\"口红\",\"isEnd\":true,\"android_iap\":0,"
            + "\"thumbnail\":\"http://resources.example/resource/paintly/complete/t001_ok.jpg\",\"bgStart\":\"fff3e0\",\"bgEnd\":\"ffe0b2\"},"
            + "\"pic\":[{\"id\":2001,\"name\":\"l001\",\"title\":\"红唇\",\"category\":\"2\",\"typeId\":\"type_0\",\"saleType\":0,"
            + "\"templateType\":\"topic\",\"lipstickTitle\":\"正红\",\"lipstickContent\":\"一抹红\",\"mallAddress\":\"http://cdn.example/mall\","
            + "\"thumbnailUrl\":\"http://cdn.example/paintly/thumb/a002.png\",\"contentUrl\":\"http://cdn.example/paintly/svg/a002.svg\","
            + "\"activeTime\":\"2024-05-01 00:00:00\"}]}";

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
    public void finishedLipstickPictureIsOnThePosterSharedToMoments() throws InterruptedException, IOException {
        // Registered before the home screen starts, so the app's first theme fetch already
        // receives it.
        api.serve("http://cdn.example/team/theme/garden.json", "application/json", THEME.getBytes(StandardCharsets.UTF_8));
        // A bare PackageInfo with an ApplicationInfo is enough for the package manager shadow to
        // list the share target as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        TemplateActivity home = Launcher.start();

        // The home banner opens the theme, whose lipstick picture opens the topic colouring screen.
        Launcher.waitFor(() -> home.templateFragment.banner.getChildCount() > 0
                && ((ViewGroup) home.templateFragment.banner.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) home.templateFragment.banner.getChildAt(0)).getChildAt(0).performClick();
        // The started intent is read once and handed straight to a Robolectric-built
        // ThemeActivity.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Launcher.waitFor(() -> theme.adapter != null && theme.adapter.getData().size() > 1);
        Thread.sleep(810); // the screen ignores a tap within 800 ms of the last one
        theme.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        theme.recyclerView.layout(0, 0, 1080, 4000);
        // The lipstick picture is the last data row; header views shift its adapter position by
        // the header count.
        List<ThemeMultipleItem> rows = theme.adapter.getData();
        theme.recyclerView.getLayoutManager().findViewByPosition(rows.size() - 1 + theme.adapter.getHeaderLayoutCount())
                .findViewById(R.id.cv_item).performClick();
        Intent open = shadowOf(theme).getNextStartedActivity();
        assertEquals(TopicNewToolActivity.class.getName(), open.getComponent().getClassName());
        TopicNewToolActivity paint = Robolectric.buildActivity(TopicNewToolActivity.class, open).setup().get();
        Launcher.waitFor(() -> paint.svgLoaded && paint.pathView.baseMatrix != null);
        // The screen is drawn as the display shows it (Robolectric draws no frames itself).
        View screen = paint.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Fills every region at once, giving the finished picture that the poster is built from.
        paint.pathView.paintAll();

        // The poster holds the coloured picture, and so does the PNG shared to Moments.
        Launcher.waitFor(() -> paint.shareImage != null && paint.shareImage.getDrawable() != null);
        // Granted just before the share, which saves the poster PNG to external storage where it
        // is read below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paint.findViewById(R.id.ll_topic_share).performClick();
        // The share goes out as an activity intent addressed to the target package's timeline
        // component.
        Intent moments = shadowOf(paint).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        Bitmap poster;
        // The file name joins the picture's name with a fixed suffix under the app's folder on
        // external storage.
        try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(),
                "Paint By Number/" + paint.picName + "wx_share_paint.png"))) {
            poster = BitmapFactory.decodeStream(in);
        }
        // Counts sampled pixels that are not grey: every fourth pixel each way, counted when red
        // and green, or green and blue, differ by more than 40. Pure red (255,0,0) counts, while
        // white, black or grey (128,128,128) do not, so a blank or uncoloured poster fails.
        int coloured = 0;
        for (int x = 0; x < poster.getWidth(); x += 4) {
            for (int y = 0; y < poster.getHeight(); y += 4) {
                int p = poster.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.green(p)) > 40 || Math.abs(Color.green(p) - Color.blue(p)) > 40) {
                    coloured++;
                }
            }
        }
        assertTrue("the coloured picture is on the shared poster: " + coloured, coloured > 100);
    }
}
