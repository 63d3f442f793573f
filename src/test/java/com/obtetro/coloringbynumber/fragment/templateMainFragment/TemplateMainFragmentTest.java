/*
 * Exercises the home tab of the launched app under Robolectric. ApiStandIn answers the config,
 * catalogue and banner requests, and GreenDaoUtils fills the local database before launch. Tests
 * wait on TemplateMainFragment's titles and on each page's TemplateDetailFragment adapter, then
 * call the item-click handler or tap banner pages and read the next started intent. Some tests
 * replace served bodies first: serveBanners swaps the banner list inside the config, and the bonus
 * test serves a changed remote config and a gzipped catalogue package. Waits poll while moving the
 * main looper, since the lists fill asynchronously, and pause spaces out taps for the fast-click
 * guard.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import app.util.AppPrefs;
import app.util.GameConfig;
import standin.api.ApiStandIn;
import template.detail.TemplateDetailFragment;
import z3.SaleType;

/** The home tab: browsing the catalogue, opening a template through its gates, banners, the bonus page. */
@RunWith(RobolectricTestRunner.class)
public class TemplateMainFragmentTest {

    /**
     * Started once before all tests and stopped after them; the bonus test calls reset before its
     * final launch.
     */
    private static ApiStandIn api;
    /**
     * Used by id to resolve view ids by name, and as the context that marks the user VIP.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws IOException {
        api = ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void browseCategoriesPagesAndHideFinished() {
        // The catalogue has 7 pictures; 23 more make a second page. The start (config with banners)
        // syncs the catalogue.
        List<ImgInfo> extra = new ArrayList<>();
        // Adds 23 free templates, ids 5000 to 5022, in category "2". With the catalogue's 7 that
        // makes 30, so the first page holds 20 and the next load brings the other 10.
        for (int i = 0; i < 23; i++) {
            extra.add(template(5000L + i, "p" + i, "2", SaleType.FREE));
        }
        GreenDaoUtils.insertTemplate(extra);
        TemplateActivity home = Launcher.start();
        TemplateMainFragment main = home.templateFragment;
        // Titles and pages are built only after the config and catalogue arrive, so the wait
        // covers four titles and a full first page before anything is asserted.
        waitFor(() -> main.titles != null && main.titles.size() == 4 && page(main, 0).adapter != null
                && page(main, 0).adapter.getData().size() >= 20);
        // The first title is the all page, followed by the three category names.
        assertEquals("[全部, Animals, Nature, Life]", main.titles.toString());
        assertTrue(main.bannerColors != null && main.bannerColors.size() == 1);
        TemplateDetailFragment all = page(main, 0);
        assertEquals(20, all.adapter.getData().size());
        // Scrolling to the end loads the next page from offset 20.
        waitFor(() -> {
            all.recyclerView.scrollToPosition(all.adapter.getData().size() - 1);
            return all.adapter.getData().size() == 30;
        });
        // Hide-finished: a finished picture leaves the page after the 1016 refresh.
        ImgInfo done = GreenDaoUtils.queryTemplate("a001");
        done.setIsPainted(2);
        GreenDaoUtils.updateTemplate(done);
        GameConfig.setHideFinishPic(true);
        // As EventBus delivers the setting's 1016 (its default instance outlives each test's app).
        home.onMessageEvent(new MessageEvent<>(1016));
        // The page reloads without the finished picture and still fills to at least 20, since 29
        // remain.
        waitFor(() -> all.adapter.getData().size() >= 20 && !names(all).contains("a001"));
        // The flag is cleared before the Animals page loads, so both of its pictures, a004 and
        // t001, are listed.
        GameConfig.setHideFinishPic(false);
        main.viewPager.setCurrentItem(1);
        TemplateDetailFragment animals = page(main, 1);
        waitFor(() -> animals.adapter != null && animals.adapter.getData().size() == 2);
        assertEquals("[a004, t001]", names(animals).toString());
    }

    @Test
    public void vipTemplateOpensRewardPopupUnlessTheUserIsVip() {
        // A VIP-sale template is added before launch so the sync lists it on the all page.
        GreenDaoUtils.insertTemplate(template(9001L, "vip1", "1", SaleType.VIP));
        TemplateActivity home = Launcher.start();
        TemplateMainFragment main = home.templateFragment;
        waitFor(() -> page(main, 0).adapter != null && names(page(main, 0)).contains("vip1"));
        TemplateDetailFragment all = page(main, 0);
        // Positions are looked up by name because the list's sort decides where the added picture
        // lands.
        int vip = names(all).indexOf("vip1");
        int free = names(all).indexOf("a001");
        // The click handler is called directly with no item view, only the adapter and a position.
        all.onItemClick(all.adapter, null, vip);
        idle();
        // For a non-VIP user the VIP picture shows the reward popup and starts no activity; its
        // cancel button closes it.
        assertTrue(main.rewardPopup != null && main.rewardPopup.isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        main.rewardPopup.getContentView().findViewById(id("template_reward_cancel")).performClick();
        assertFalse(main.rewardPopup.isShowing());
        // A free picture opens the colouring screen.
        pause();
        all.onItemClick(all.adapter, null, free);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), open.getComponent().getClassName());
        // The colouring screen receives the template id in the svg_path extra; 1001 is a001's id
        // in the served catalogue.
        assertEquals(1001L, open.getLongExtra("svg_path", 0));
        // With VIP the VIP picture opens directly.
        AppPrefs.setSpecialUser(app, true);
        pause();
        all.onItemClick(all.adapter, null, vip);
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9001L, open.getLongExtra("svg_path", 0));
        assertFalse(open.getBooleanExtra("enter_with_reward", true));
    }

    @Test
    public void bannerTapsFollowTheirType() throws Exception {
        // Three banner types are served. themeDetail should open ThemeActivity with its themeUrl,
        // themeTab should switch the home activity to tab 1, and bestWeekTopic_result should open
        // the colouring screen for the named template.
        serveBanners("{\"list\":[{\"type\":\"themeDetail\",\"thumbnail\":\"http://cdn.example/paintly/thumb/a001.png\","
                + "\"themeUrl\":\"http://cdn.example/team/theme/garden.json\",\"startColor\":\"fff3e0\"},"
                + "{\"type\":\"themeTab\",\"startColor\":\"ffffff\",\"thumbnail\":\"http://cdn.example/paintly/thumb/a002.png\"},"
                + "{\"type\":\"bestWeekTopic_result\",\"startColor\":\"ffffff\",\"templateName\":\"a003\",\"thumbnail\":\"http://cdn.example/paintly/thumb/a003.png\"}]}");
        TemplateActivity home = Launcher.start();
        TemplateMainFragment main = home.templateFragment;
        // The banner's first child is its ViewPager. The wait also covers a003 being stored, since
        // the third banner resolves its template by name.
        waitFor(() -> main.banner.getChildCount() > 0 && GreenDaoUtils.queryTemplate("a003") != null);
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) main.banner.getChildAt(0);
        // Each page is selected without smooth scrolling and the looper idled, so the page has a
        // child view before page() looks for it.
        pager.setCurrentItem(0, false);
        idle();
        page(pager, 0).performClick();
        Intent theme = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("http://cdn.example/team/theme/garden.json", theme.getStringExtra(ThemeActivity.EXTRA_THEME_URL));
        pager.setCurrentItem(1, false);
        idle();
        page(pager, 1).performClick();
        // A themeTab banner starts no activity; its only effect is the home activity's tab change.
        assertEquals(1, home.viewPager.getCurrentItem());
        pager.setCurrentItem(2, false);
        idle();
        page(pager, 2).performClick();
        Intent paint = shadowOf(home).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
        // 1003 is a003's id, found through the banner's templateName.
        assertEquals(1003L, paint.getLongExtra("svg_path", 0));
    }

    @Test
    public void bannerWithoutItsPhonePictureIsSwipedToAndTapped() throws Exception {
        // The second banner has only its tablet picture; the phone shows the bundled one.
        serveBanners("{\"list\":[{\"type\":\"themeTab\",\"startColor\":\"ffffff\","
                + "\"thumbnail\":\"http://cdn.example/paintly/thumb/a002.png\"},{\"type\":\"themeDetail\",\"startColor\":\"fff3e0\","
                + "\"padThumbnail\":\"http://cdn.example/paintly/thumb/a001.png\",\"themeUrl\":\"http://cdn.example/team/theme/garden.json\"}]}");
        TemplateActivity home = Launcher.start();
        TemplateMainFragment main = home.templateFragment;
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) main.banner.getChildAt(0);
        // Two children show that a page was created even for the banner that has only
        // padThumbnail.
        waitFor(() -> pager.getChildCount() == 2);
        pager.setCurrentItem(1, false);
        idle();
        page(pager, 1).performClick();
        Intent theme = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("http://cdn.example/team/theme/garden.json", theme.getStringExtra(ThemeActivity.EXTRA_THEME_URL));
    }

    @Test
    public void bonusPageListsLinkedPicturesWhileTheConfigShowsIt() throws Exception {
        // The remote config is served with showBonusFragment switched to true, which adds the
        // bonus page to the home tab.
        api.serve("http://cdn.example/paintbynumber/abtest/remoteConfig.json", "application/json",
                read("stubs/standin/data/hosts/cdn.example/paintbynumber/abtest/remoteConfig.json")
                        .replace("\"showBonusFragment\": false", "\"showBonusFragment\": true").getBytes(StandardCharsets.UTF_8));
        // The catalogue brings two locked bonus pictures.
        JsonObject catalogue = JsonParser.parseString(read("stubs/standin/data/api/catalogue.json")).getAsJsonObject();
        // Adds b007 and b008 with ids 1107 and 1108 and bonusId 7 and 8. Both are hidden, so
        // neither is listed until a link unlocks it.
        for (int bonusId = 7; bonusId <= 8; bonusId++) {
            catalogue.getAsJsonArray("template").add(JsonParser.parseString("{\"id\": " + (1100 + bonusId)
                    + ", \"name\": \"b00" + bonusId + "\", \"category\": \"1\", \"saleType\": 0, \"bonusId\": " + bonusId
                    + ", \"isHide\": true, \"activeTime\": \"2024-05-01 00:00:00\", \"handle\": 1,"
                    + " \"thumbnailUrl\": \"http://cdn.example/paintly/thumb/a001.png\"}"));
        }
        // The catalogue is wrapped in the API envelope with code "6000" and gzip-compressed. It is
        // served at the path named by latestTimestamp, so the sync downloads this package.
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(("{\"code\":\"6000\",\"msg\":\"ok\",\"data\":" + catalogue + "}").getBytes(StandardCharsets.UTF_8));
        }
        api.serve("http://sync.example/api/base/paintly/package/" + catalogue.get("latestTimestamp") + ".json.gz",
                "application/octet-stream", gz.toByteArray());
        Launcher.start();
        waitFor(() -> GreenDaoUtils.queryTemplate("b007") != null);

        // The link unlocks b007; the bonus page, after the all page, lists it and opens it.
        TemplateActivity home = Launcher.open("paintbynumber://colorbynumber?bonusType=pic&bonusId=7");
        TemplateMainFragment main = home.templateFragment;
        waitFor(() -> main.titles.size() == 5 && page(main, 1).adapter != null
                && page(main, 1).adapter.getData().size() == 1);
        // The bonus page is second, between the all page and the categories.
        assertEquals("[全部, 福利, Animals, Nature, Life]", main.titles.toString());
        TemplateDetailFragment bonus = page(main, 1);
        assertTrue(bonus instanceof BonusFragment);
        assertEquals("b007", bonus.adapter.getData().get(0).getName());
        pause();
        bonus.onItemClick(bonus.adapter, null, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), open.getComponent().getClassName());
        // 1107 is 1100 + 7, b007's id as built above.
        assertEquals(1107L, open.getLongExtra("svg_path", 0));

        // With showBonusFragment off the home tab has no bonus page.
        api.reset();
        TemplateMainFragment next = Launcher.start().templateFragment;
        waitFor(() -> next.titles.size() == 4);
        assertEquals("[全部, Animals, Nature, Life]", next.titles.toString());
    }

    /** Serves the stand-in's config with this banner list. */
    private static void serveBanners(String banners) throws IOException {
        // Reads the config file, replaces its banner field with the given list, and serves the
        // result for the config URL in place of the file.
        JsonObject config = JsonParser.parseString(read("stubs/standin/data/hosts/cdn.example/paintbynumber/cfg/config.json"))
                .getAsJsonObject();
        config.add("banner", JsonParser.parseString(banners));
        api.serve("http://cdn.example/paintbynumber/cfg/config.json", "application/json",
                config.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /**
     * Finds a banner page through ViewPager.LayoutParams' private position field, read by
     * reflection, because a ViewPager's child order need not follow page positions. Throws
     * AssertionError when no child holds that position.
     */
    private static View page(androidx.viewpager.widget.ViewPager pager, int position) throws Exception {
        java.lang.reflect.Field field = androidx.viewpager.widget.ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (field.getInt(child.getLayoutParams()) == position) {
                return child;
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    /**
     * Builds a visible template with the given id, name, category and sale type, type "type_0",
     * and a001's thumbnail URL.
     */
    private static ImgInfo template(long id, String name, String category, int saleType) {
        ImgInfo info = new ImgInfo();
        info.setId(id);
        info.setName(name);
        info.setCategory(category);
        info.setTypeId("type_0");
        info.setSaleType(saleType);
        info.setIsHide(false);
        info.setActiveTime("2024-04-01 00:00:00");
        info.setThumbnailUrl("http://cdn.example/paintly/thumb/a001.png");
        return info;
    }

    /**
     * Returns a new, unattached TemplateDetailFragment while the pages are not built yet. Its
     * adapter is null, so waits can keep polling instead of failing on a missing index.
     */
    private static TemplateDetailFragment page(TemplateMainFragment main, int index) {
        return main.fragments == null || main.fragments.size() <= index ? new TemplateDetailFragment()
                : (TemplateDetailFragment) main.fragments.get(index);
    }

    private static List<String> names(TemplateDetailFragment page) {
        List<String> names = new ArrayList<>();
        for (ImgInfo info : page.adapter.getData()) {
            names.add(info.getName());
        }
        return names;
    }

    private int id(String name) {
        // Resolves a view id by name in the app's package; getIdentifier gives 0 when no such id
        // exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The fast-click guard drops a second tap within its window. */
    private static void pause() {
        pause(1100);
    }

    /**
     * Sleeps in real time, then moves the main looper by 100 ms so that anything posted meanwhile
     * runs.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls until the condition holds, idling 100 ms of looper time and sleeping 50 ms each round.
     * After 15 s of real time it throws "timed out".
     */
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
