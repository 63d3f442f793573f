/*
 * Checks two A/B settings from the remote config against the ApiStandIn. One is the reward-window
 * group kept in AppPrefs; the other is the community group that decides TemplateActivity's tabs.
 * load serves an AN_abtest.json answer with a given hint_expand and reward_window and runs
 * RemoteConfigLoader. It then waits until the expand-click-area preference equals hint_expand,
 * which is applied in the same step as the group. serveCommunityGroup edits the stored
 * remoteConfig.json to carry a socialTestGroup. Each check starts the app twice, because the group
 * fetched by one start shapes the next.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.RemoteConfigLoader;
import social.SocialFragment;
import standin.api.ApiStandIn;

/**
 * The A/B groups: the reward-window group that the remote config draws once (unless the server
 * sets it), and the community group that the remote config serves and the next start turns into
 * its tabs (only the community group gets the community tab).
 */
@RunWith(RobolectricTestRunner.class)
public class AbTestConfigTest {

    private static final String AB_URL = "http://cdn.example/paintbynumber/abtest/AN_abtest.json";
    private static final String REMOTE_URL = "http://cdn.example/paintbynumber/abtest/remoteConfig.json";
    private static ApiStandIn api;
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
    public void rewardWindowGroupIsDrawnOnceUnlessTheServerSetsIt() throws Exception {
        // hint_expand is applied in the same step as the group, so it marks each load as done.
        load(2, -1);
        // With reward_window -1 the app draws the group itself, so it is 0 or 1.
        int drawn = AppPrefs.getShowPopReward(app);
        assertTrue(drawn == 0 || drawn == 1);
        // The server's value is the other one, so its taking effect can't be confused with the
        // drawn one staying.
        load(3, 1 - drawn);
        assertEquals(1 - drawn, AppPrefs.getShowPopReward(app));
        // -1 again doesn't draw anew; the server-set group stays.
        load(4, -1);
        assertEquals(1 - drawn, AppPrefs.getShowPopReward(app));
    }

    @Test
    public void theServedCommunityGroupDecidesTheTabOfTheNextStart() throws Exception {
        serveCommunityGroup(1);
        Launcher.start();
        // The first start fetches the group and this second one builds its tabs from it.
        TemplateActivity home = Launcher.start();
        assertTrue(home.fragments.contains(home.communityFragment));
        assertTrue(home.communityFragment instanceof SocialFragment);

        // Any other group puts the user back to undecided, who then gets the calendar.
        serveCommunityGroup(0);
        Launcher.start();
        home = Launcher.start();
        // Undecided means communityMode off, no community fragment and the calendar's tabFragment
        // in the tabs.
        assertFalse(home.communityMode);
        assertNull(home.communityFragment);
        assertTrue(home.fragments.contains(home.tabFragment));
    }

    private void serveCommunityGroup(int group) throws IOException {
        // The edit only applies if the file holds the exact text "\"communityConfigV2\": {";
        // socialTestGroup becomes its first field.
        api.serve(REMOTE_URL, "application/json", new String(Files.readAllBytes(Paths.get(
                "stubs/standin/data/hosts/cdn.example/paintbynumber/abtest/remoteConfig.json")), StandardCharsets.UTF_8)
                .replace("\"communityConfigV2\": {", "\"communityConfigV2\": {\"socialTestGroup\": " + group + ",")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void load(int marker, int rewardWindow) throws InterruptedException {
        // Markers 2, 3 and 4 differ, so the wait can't pass on the value a previous load left.
        api.serve(AB_URL, "application/json", String.format("{\"weekCardType\": 0, \"hint_expand\": %d, "
                + "\"reward_window\": %d}", marker, rewardWindow).getBytes(StandardCharsets.UTF_8));
        new RemoteConfigLoader(app).start();
        waitFor(() -> AppPrefs.getExpandClickArea(app) == marker);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time and 20 ms sleep; the assert fails if the
        // condition still doesn't hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
