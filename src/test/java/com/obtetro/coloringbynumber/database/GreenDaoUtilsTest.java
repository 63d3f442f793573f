/*
 * Inserts hand-built ImgInfo and UserWork rows through GreenDaoUtils and checks the filtering,
 * order and paging of its queries. Each result is compared as names joined by spaces. template()
 * builds a type_0 picture from an id, a comma-separated category list, an active time, a weight
 * and a painted flag; work() inserts a user work with a finished flag, a paint time and a hidden
 * flag. ApiStandIn is started for the class around the database tests.
 */
package com.obtetro.coloringbynumber.database;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.ApiStandIn;

/** The database queries that the home tab, bonus tab and my-works tabs page through. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoUtilsTest {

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
    public void homePagesHoldTheCategoryNewestFirst() {
        // h5 and h6 are both in category 2 but appear in no list below: h5 is hidden and h6 has
        // type_c.
        ImgInfo hidden = template(5, "h5", "2", "2024-05-09 00:00:00", 10, 0);
        hidden.setIsHide(true);
        ImgInfo calendar = template(6, "h6", "2", "2024-05-09 00:00:00", 10, 0);
        calendar.setTypeId("type_c");
        GreenDaoUtils.insertTemplate(Arrays.asList(template(1, "h1", "2", "2024-05-01 00:00:00", 10, 0),
                template(2, "h2", "1,2", "2024-05-03 00:00:00", 10, 2), template(3, "h3", "12", "2024-05-04 00:00:00", 10, 0),
                template(4, "h4", "3,2,5", "2024-05-01 00:00:00", 90, 0), hidden, calendar,
                template(7, "h7", "5,2", "2024-05-02 00:00:00", 10, 0)));
        // Category "2" matches "1,2", "3,2,5" and "5,2" but not "12", so it is matched as a whole
        // list item. Newest active time comes first: h2 (05-03), then h7 (05-02), then h4 and h1,
        // which share 05-01; h4 comes before h1 because of its weight of 90.
        assertEquals("h2 h7 h4 h1", names(GreenDaoUtils.queryServerImg(0, 10, "2", false, false)));
        // The first argument works as a row offset, not a page number: skipping 1 row and taking 2
        // gives h7 h4, not h4 h1.
        assertEquals("h7 h4", names(GreenDaoUtils.queryServerImg(1, 2, "2", false, false)));
        // Setting the last flag drops h2, the only picture in the category with its painted value
        // set to 2.
        assertEquals("h7 h4 h1", names(GreenDaoUtils.queryServerImg(0, 10, "2", false, true)));
        // the best-week tab lists every category
        assertEquals("h3 h2 h7 h4 h1", names(GreenDaoUtils.queryServerImg(0, 10, "-1", true, false)));
    }

    @Test
    public void bonusPicturesAreListedOnceUnlocked() {
        List<ImgInfo> pictures = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            // g2 is marked painted, g4 gets bonusId 0 while the others get 7, and g3 gets type_b.
            ImgInfo picture = template(id, "g" + id, "1", "2024-05-01 00:00:00", 0, id == 2 ? 2 : 0);
            picture.setBonusId(id == 4 ? 0 : 7);
            picture.setTypeId(id == 3 ? "type_b" : "type_0");
            pictures.add(picture);
        }
        GreenDaoUtils.insertTemplate(pictures);
        List<ImgInfo> all = GreenDaoUtils.queryAllBonusImg();
        // g4, with bonusId 0, is not a bonus picture, so three remain.
        assertEquals(3, all.size());
        for (ImgInfo bonus : all) {
            bonus.setIsHide(true);
        }
        GreenDaoUtils.insertBonusData(all);
        // With every bonus picture hidden, the list is empty.
        assertEquals("", names(GreenDaoUtils.queryBonusImg(0, 10, null, false)));
        // unlocking (TemplateActivity.loadBonusPics) shows them, latest unlocked first
        List<ImgInfo> unlocked = new ArrayList<>();
        for (ImgInfo bonus : GreenDaoUtils.queryAllBonusImg()) {
            bonus.setIsHide(false);
            // The update times run 06-01 to 06-03 by id, so the newest update is g3; the
            // concatenation only forms valid dates for single-digit ids.
            bonus.setUpdateTime("2024-06-0" + bonus.getId() + " 00:00:00");
            unlocked.add(bonus);
        }
        GreenDaoUtils.insertBonusData(unlocked);
        assertEquals("g3 g2 g1", names(GreenDaoUtils.queryBonusImg(0, 10, null, false)));
        // The painted flag drops g2, and a type of "" still lists g3's type_b, so an empty type
        // filters nothing.
        assertEquals("g3 g1", names(GreenDaoUtils.queryBonusImg(0, 10, "", true)));
        // Within type_0 the order is g2 then g1; skipping one row gives g1.
        assertEquals("g1", names(GreenDaoUtils.queryBonusImg(1, 1, "type_0", false)));
    }

    @Test
    public void userWorksAreSplitByTheFinishedFlag() {
        work("w1", 0, 100L, false);
        work("w2", 1, 200L, false);
        work("w3", 0, 300L, false);
        work("w4", 0, 400L, true);
        work("w5", 1, 500L, false);
        // Unfinished works are w1, w3 and hidden w4; with w4 left out and the newest paint time
        // first, the result is w3 w1.
        assertEquals("w3 w1", workNames(GreenDaoUtils.queryUserWork(0, 10, 0)));
        assertEquals("w5 w2", workNames(GreenDaoUtils.queryUserWork(0, 10, 1)));
        // Skipping one of the finished works (w5, w2) leaves w2.
        assertEquals("w2", workNames(GreenDaoUtils.queryUserWork(1, 10, 1)));
        // The counts leave out hidden w4, so each flag counts two works.
        assertEquals(2, GreenDaoUtils.queryUserWorkCount(0));
        assertEquals(2, GreenDaoUtils.queryUserWorkCount(1));
    }

    private static ImgInfo template(long id, String name, String category, String activeTime, int weight, int painted) {
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.setId(id);
        imgInfo.setName(name);
        imgInfo.setCategory(category);
        // Every template starts as type_0; a test overrides the type for the rows it means to
        // exclude.
        imgInfo.setTypeId("type_0");
        imgInfo.setActiveTime(activeTime);
        imgInfo.setWeight(weight);
        imgInfo.setIsPainted(painted);
        return imgInfo;
    }

    private static void work(String name, int finished, long paintTime, boolean hidden) {
        UserWork work = new UserWork();
        work.setSvgFileName(name);
        work.setIsFinished(finished);
        work.setPaintTime(paintTime);
        work.setIsHide(hidden);
        GreenDaoUtils.insertUserWork(work);
    }

    private static String names(List<ImgInfo> list) {
        StringBuilder text = new StringBuilder();
        for (ImgInfo imgInfo : list) {
            // A separator goes only before the second and later names, so an empty list gives "".
            text.append(text.length() > 0 ? " " : "").append(imgInfo.getName());
        }
        return text.toString();
    }

    private static String workNames(List<UserWork> list) {
        StringBuilder text = new StringBuilder();
        for (UserWork work : list) {
            text.append(text.length() > 0 ? " " : "").append(work.getSvgFileName());
        }
        return text.toString();
    }
}
