/*
 * Robolectric run of the start command with NATIVE graphics, so views draw real pixels. It walks
 * at most ten screens. Each screen's activity is built from the current intent and the looper is
 * settled. A popup still showing is saved and its allow button tapped, and a recorded permission
 * request is granted and answered by hand. The screen's decor view is then saved as a PNG and
 * printed, and the next started intent with a component becomes the next screen. settle and save
 * are the shared steps; the output folder is relative to the working directory.
 */
package com.obtetro.coloringbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.api.ApiStandIn;

/**
 * The start command (README): the host's part of starting the app. With the API stand-in
 * serving, Robolectric creates the Application and the launcher activity from the manifest; this
 * follows each activity that the app starts, taps "allow" on the first-run consent as a new user
 * does, grants what the app asks for, prints each screen it reaches and saves a PNG of it under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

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
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Relative to the working directory; mkdirs' result is ignored, so an existing folder is
        // fine.
        File out = new File("target/start");
        out.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends when the screen starts nothing with a component, or after ten screens.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            // The application's latest popup, not tied to this activity; only one still showing is
            // saved and answered.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                // Saved before the tap, under a name such as 1-SplashActivity-popup.png.
                save(popup.getContentView(), new File(out, screen + "-" + activity.getClass().getSimpleName() + "-popup.png"));
                View allow = popup.getContentView().findViewById(
                        app.getResources().getIdentifier("btn_allow", "id", app.getPackageName()));
                if (allow != null) {
                    allow.performClick();
                    settle();
                }
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // Delivered by hand with the recorded request code and every entry granted, since
                // Robolectric never answers the request.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            settle();
            File png = new File(out, screen + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + png);
            // Intents with no component leave the app; they are printed and skipped, and a null
            // ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  leaves the app: " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Runs the main looper while the app's background work (network, database) comes back. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 250 ms give 5 s of looper time against 1 s of wall sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    private static void save(View view, File file) throws IOException {
        // A view with no width yet, such as a popup content view not laid out, is measured and
        // laid out at 1080 × 1920 before drawing; a laid-out view keeps its own width.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // PNG is lossless, so the quality value 100 makes no difference.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The stream is closed even if compress throws.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
