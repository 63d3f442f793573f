/*
 * Robolectric tests of the calendar tab driven end to end: each test starts TemplateActivity
 * through Launcher, clicks the third bottom tab and waits for CalendarFragment to load
 * calendar.json from ApiStandIn. The JSON body is read once before all tests. Tests serve edited
 * copies of it, and the @After method serves the original again, so every test starts from the
 * same data. Because loading runs on background threads, waitFor polls the paused main looper in
 * real time until a condition holds. Database rows and prefs written by one openDailyTab are seen
 * by later calls in the same test.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/**
 * The daily calendar tab, reached from the main screen's third tab: the stand-in's
 * calendar.json (this month with a picture for day 1 and today, last month with one picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarFragmentTest {

    private static final String CALENDAR_URL = "http://cdn.example/team/control/calendar.json";

    private static ApiStandIn api;
    /**
     * Original response body, kept so tests can build edited variants from it and serveCalendar
     * can restore it.
     */
    private static String calendarJson;

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
        try (Scanner scanner = new Scanner(new URL(CALENDAR_URL).openStream(), "UTF-8")) {
            // The \A delimiter matches only the start of the input, so next() returns the whole
            // stream as one token.
            calendarJson = scanner.useDelimiter("\\A").next();
        }
    }

    /** Gives the stand-in's own calendar.json back after a test that changed it. */
    @After
    public void serveCalendar() {
        api.serve(CALENDAR_URL, "application/json", calendarJson.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    private final java.util.Calendar now = java.util.Calendar.getInstance();
    private final int year = now.get(java.util.Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so +1 gives the 1 to 12 numbering that the database keys and
     * monthName use.
     */
    private final int month = now.get(java.util.Calendar.MONTH) + 1;
    private final int today = now.get(java.util.Calendar.DAY_OF_MONTH);

    @Test
    public void tabShowsTheMonthWithItsPictures() throws Exception {
        CalendarFragment tab = openDailyTab();

        // Both months' themes and pictures are merged into the database under type_c.
        assertEquals("#ffb3c1,#fff0f3", GreenDaoUtils.queryCalendarTheme("" + year, "" + month).getThemeColor());
        assertNotNull(GreenDaoUtils.queryTemplate("c003", "type_c"));
        // The stored data version is year*100+month: year Y and month 11 give Y*100+11, so a later
        // month always gives a larger number.
        assertEquals(year * 100 + month, AppPrefs.getCalendarDataVersion(tab.context));

        // Today's picture heads the list, last month follows under its section, a footer ends it.
        List<String> shown = new ArrayList<>();
        for (CalendarItem item : tab.adapter.getData()) {
            // Each row becomes its item type followed by its picture name, such as "1c002", or the
            // type alone, such as "4", for a row without a picture.
            shown.add(item.getItemType() + (item.imgInfo == null ? "" : item.imgInfo.getName()));
        }
        if (today == 1) {
            // Both of this month's pictures are today's, in either order.
            Collections.sort(shown.subList(0, 2));
            assertEquals(Arrays.asList("1c001", "1c002", "2c003", "3c003", "4"), shown);
        } else {
            // Otherwise c002 is today's picture at type 1, c001 (day 1) follows as type 3, and
            // last month's type 2 section row also holds c003.
            assertEquals(Arrays.asList("1c002", "3c001", "2c003", "3c003", "4"), shown);
        }
        assertTrue(tab.recyclerView.isShown());
        assertEquals(View.GONE, tab.errorPageLayout.getVisibility());

        // The rows show today's date and last month's name; the header shows this month.
        assertEquals("" + today, text(holder(tab, 0), R.id.today_date_tv));
        // Month 1 maps to 12, so January's previous month is December.
        assertEquals(tab.presenter.monthName(tab.context, month == 1 ? 12 : month - 1),
                text(holder(tab, 2), R.id.calendar_section));
        assertEquals("" + today, tab.currentDayText.getText().toString());
        assertEquals(tab.presenter.monthName(tab.context, month), tab.currentMonthText.getText().toString());
    }

    @Test
    public void onlyANewVersionIsMerged() throws Exception {
        CalendarFragment tab = openDailyTab();
        CalendarThemeBean theme = GreenDaoUtils.queryCalendarTheme("" + year, "" + month);
        theme.setThemeColor("#000000,#ffffff");
        List<CalendarThemeBean> changed = new ArrayList<>();
        changed.add(theme);
        // Edits the stored theme directly, so a later merge shows up in whether this colour
        // survives.
        GreenDaoUtils.updateCalendarTheme(changed);

        // A second fetch of the same version keeps the database as it is.
        openDailyTab();
        assertEquals("#000000,#ffffff", GreenDaoUtils.queryCalendarTheme("" + year, "" + month).getThemeColor());

        // A new version is merged over it, leaving out a picture excluded in the user's country.
        String zone = AppPrefs.getAppZone(tab.context);
        // The exclusion below names this zone, so the test depends on it being US.
        assertEquals("US", zone);
        String picture = lastMonthPicture();
        // Inserts two copies after c003: c008, excluded in CA and the user's zone, and c009,
        // excluded only in CA. It also sets the version field to 1, so the body's version differs
        // from the one already merged.
        api.serve(CALENDAR_URL, "application/json", calendarJson.replace(picture, picture
                + "," + copy(picture, 8).replace("\"weight\"", "\"countryExclude\": \"CA," + zone + "\", \"weight\"")
                + "," + copy(picture, 9).replace("\"weight\"", "\"countryExclude\": \"CA\", \"weight\""))
                .replaceFirst("\"version\": \"\\d+\"", "\"version\": 1").getBytes(StandardCharsets.UTF_8));
        openDailyTab();
        // The server's colour is back, so the merge replaced the local edit.
        assertEquals("#ffb3c1,#fff0f3", GreenDaoUtils.queryCalendarTheme("" + year, "" + month).getThemeColor());
        assertNull(GreenDaoUtils.queryTemplate("c008", "type_c"));
        assertNotNull(GreenDaoUtils.queryTemplate("c009", "type_c"));
    }

    @Test
    public void failedFetchShowsTheErrorPageAndRetries() throws Exception {
        // A body that is not JSON makes the fetch fail.
        api.serve(CALENDAR_URL, "application/json", "not json".getBytes(StandardCharsets.UTF_8));
        TemplateActivity activity = Launcher.start();
        // Index 2 is the third tab, the daily calendar.
        activity.bottomTab.getTabAt(2).view.performClick();
        CalendarFragment tab = activity.tabFragment;
        waitFor(() -> tab.errorView.isShown());
        assertEquals(View.GONE, tab.recyclerView.getVisibility());

        // Nothing is stored yet, so "try again" asks the server again.
        serveCalendar();
        tab.tryAgainButton.performClick();
        waitFor(() -> tab.recyclerView.isShown() && tab.adapter.getData().size() > 1);
        assertEquals(View.GONE, tab.errorPageLayout.getVisibility());
    }

    @Test
    public void headerTakesTheMonthTheme() throws Exception {
        // This month's background animation comes from the server and is kept in files/calendar/;
        // last month has a few more pictures, enough to scroll to.
        String anim = "http://cdn.example/team/control/anim/spring.json";
        // Serves the app's default_phone.json with "op":30 changed to 45; op is Lottie's end
        // frame, so an endFrame above 40 proves the served copy was loaded.
        api.serve(anim, "application/json", new String(Files.readAllBytes(Paths.get("src/main/assets/default_phone.json")),
                StandardCharsets.UTF_8).replace("\"op\":30", "\"op\":45").getBytes(StandardCharsets.UTF_8));
        String picture = lastMonthPicture();
        StringBuilder pictures = new StringBuilder(picture);
        // Adds c004 to c007 (ids 2004 to 2007), which gives last month five pictures.
        for (int i = 4; i < 8; i++) {
            pictures.append(",").append(copy(picture, i));
        }
        api.serve(CALENDAR_URL, "application/json", calendarJson.replace(picture, pictures)
                .replaceFirst("\"bgAnimatorUrl\": \"\"", "\"bgAnimatorUrl\": \"" + anim + "\"").getBytes(StandardCharsets.UTF_8));
        CalendarFragment tab = openDailyTab();
        // 0xffffb3c1 is #ffb3c1, the first theme colour, with full alpha.
        assertEquals(0xffffb3c1, tab.bgFadeView.getColors()[0]);
        waitFor(() -> tab.lottieView.getComposition() != null && tab.lottieView.getComposition().getEndFrame() > 40);
        // The file keeps the URL's last path segment as its name.
        assertTrue(new File(tab.context.getFilesDir(), "calendar/spring.json").exists());

        // Collapsed over last month's pictures, the toolbar turns to last month's colour and name.
        tab.appBarLayout.setExpanded(false, false);
        idle();
        // Position 2 is last month's section row, and offset 0 puts it at the top under the
        // toolbar.
        tab.gridLayoutManager.scrollToPositionWithOffset(2, 0);
        idle();
        // Both the toolbar colour and the fade image's first colour must equal 0xffa0d8ef before
        // the title is checked.
        waitFor(() -> tab.colorToolBar.getColor() == 0xffa0d8ef && tab.fadeOutImage.getColors()[0] == 0xffa0d8ef);
        String lastMonth = tab.presenter.monthName(tab.context, month == 1 ? 12 : month - 1);
        assertEquals(lastMonth, tab.toolbarTitleText.getText().toString());

        // A tap on the toolbar slides the float calendar down at that month; its holder closes it.
        tab.toolbarContainer.performClick();
        // expandAnimating clears when the slide ends, so floatRoot is checked only after the slide
        // settles.
        waitFor(() -> !tab.expandAnimating);
        assertTrue(tab.floatRoot.isShown());
        assertEquals(lastMonth, tab.floatMonthText.getText().toString());
        tab.expandClickHolder.performClick();
        waitFor(() -> tab.floatRoot.getVisibility() == View.GONE);
    }

    @Test
    public void pictureWithProgressMarksItsDay() throws Exception {
        CalendarFragment tab = openDailyTab();
        // No picture has progress yet, so no day number is drawn in green.
        assertEquals(0, markedPixels(tab));

        // Progress on last month's picture marks nothing in this month.
        ImgInfo last = GreenDaoUtils.queryTemplate("c003", "type_c");
        last.setPaintProgress(0.5f);
        GreenDaoUtils.updateTemplate(last);
        ((TemplateActivity) tab.getActivity()).refreshAllFragments();
        idle();
        assertEquals(0, markedPixels(tab));

        ImgInfo first = GreenDaoUtils.queryTemplate("c001", "type_c");
        first.setPaintProgress(0.3f);
        GreenDaoUtils.updateTemplate(first);
        ((TemplateActivity) tab.getActivity()).refreshAllFragments();
        idle();
        // c001 belongs to this month, so its day is now marked.
        assertTrue(markedPixels(tab) > 0);
    }

    @Test
    public void tapOpensTheColouringScreen() throws Exception {
        CalendarFragment tab = openDailyTab();
        TemplateActivity activity = (TemplateActivity) tab.getActivity();

        holder(tab, 0).itemView.findViewById(R.id.template_header_detail_rl).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), started.getComponent().getClassName());
        // svg_path carries the picture's database id, here that of the first row's picture.
        assertEquals(tab.adapter.getData().get(0).imgInfo.getId().longValue(), started.getLongExtra("svg_path", -1));
        assertEquals("normal", started.getStringExtra("pic_flag"));

        // Row 3 is c003, the first picture after last month's section row.
        holder(tab, 3).itemView.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreenDaoUtils.queryTemplate("c003", "type_c").getId().longValue(),
                started.getLongExtra("svg_path", -1));

        // The section row opens nothing.
        holder(tab, 2).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Starts the app, taps the main screen's daily tab and waits for the calendar list. */
    private CalendarFragment openDailyTab() throws InterruptedException {
        TemplateActivity activity = Launcher.start();
        activity.bottomTab.getTabAt(2).view.performClick();
        CalendarFragment tab = activity.tabFragment;
        waitFor(() -> tab.adapter != null && tab.adapter.getData().size() > 1);
        return tab;
    }

    /** Last month's picture c003 in the stand-in's calendar.json. */
    private static String lastMonthPicture() {
        // Takes the object around c003, from the last '{' before the name to the first '}' after
        // it, which works only while the picture object has no nested object.
        int name = calendarJson.indexOf("\"c003\"");
        return calendarJson.substring(calendarJson.lastIndexOf('{', name), calendarJson.indexOf('}', name) + 1);
    }

    /** The picture under the name c00n and the id 200n. */
    private static String copy(String picture, int n) {
        // Replaces every occurrence: n 8 turns 2003 into 2008 and c003 into c008. n must be a
        // single digit, since 10 would give c0010.
        return picture.replace("2003", "200" + n).replace("c003", "c00" + n);
    }

    /** The row at the position, scrolled into view. */
    private static RecyclerView.ViewHolder holder(CalendarFragment tab, int position) throws InterruptedException {
        // Scrolling and idling first lets the RecyclerView lay the row out; otherwise
        // findViewHolderForAdapterPosition returns null for an off-screen position.
        tab.recyclerView.scrollToPosition(position);
        idle();
        return tab.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Pixels of day numbers drawn in the marked-day green on the header calendar. */
    private static int markedPixels(CalendarFragment tab) {
        View calendar = tab.calendarView;
        // A fixed 1000 by 700 size makes the pixel count independent of the device size.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1000, 700);
        Bitmap bitmap = Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as green when green beats both red and blue by more than 60:
                // 40,200,80 counts, and 120,160,120 does not.
                if (Color.green(pixel) - Color.red(pixel) > 60 && Color.green(pixel) - Color.blue(pixel) > 60) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void idle() throws InterruptedException {
        // Advances the paused main looper by 100 ms, running anything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to ten seconds of real time, idling the looper and sleeping between checks
        // so io threads can deliver.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        // The condition is checked once more after a final idle, so the test fails with "timed
        // out" only if it still does not hold.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
