/*
 * Tests the community tab, a WebView page driven through DSBridge, and the community card of a
 * finished work. openCommunity serves a remote config placing the user in community group 1,
 * starts the app twice and switches the pager to the community tab at index 2. The page never
 * runs, so the tests act as the page with PlayedPage.call. They read back what native code
 * evaluates through the shadow WebView: the last script, or through scripts each new one as
 * main-looper tasks run one at a time. waitFor polls a condition for up to ten seconds, idling the
 * main looper between checks.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.douyinapi.DouYinEntryActivity;
import com.obtetro.coloringbynumber.logIn.LogInActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import config.ApiConfig;
import standin.api.ApiStandIn;
import wendu.dsbridge.PlayedPage;

/**
 * The community tab and the community card of a finished work. Robolectric's WebView
 * renders no page: the test plays the page, calling DSBridge's "_dsbridge" interface as the page's
 * dsBridge.call does and reading what the native side evaluates in it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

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
    public void communityTabLoadsTheSignedUrlAndDoPaintOpensThePicture() throws Exception {
        // The nickname holds ?, / and +, which the encoding checked below must replace; the avatar
        // holds a space and a query so its URL encoding is exercised.
        ApiConfig.setNickname("小明?/+");
        ApiConfig.prefs().edit().putString("avatar_url", "http://img.example/a b.png?s=1").commit();
        ApiConfig.setUnionId("u42");
        TemplateActivity home = openCommunity();
        WebView web = webView(home);

        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://community.example/#/?"));
        TreeMap<String, String> params = new TreeMap<>();
        // The query follows the first '?'; each pair is split on its first '=' only, and values
        // are kept still encoded.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        assertEquals("u42", params.get("union_id"));
        assertEquals("2", params.get("game_id"));
        // The nickname is standard Base64 of its UTF-8 bytes with / to |, + to _ and = to @, and
        // appears in the query with no further URL encoding.
        assertEquals(Base64.getEncoder().encodeToString("小明?/+".getBytes(StandardCharsets.UTF_8))
                .replace("/", "|").replace("+", "_").replace("=", "@"), params.get("nickname"));
        // Only the avatar is URL-decoded.
        String avatar = URLDecoder.decode(params.get("avatar"), "utf-8");
        assertEquals("http://img.example/a b.png?s=1", avatar);
        // The signature covers every other parameter, sorted, with the raw avatar.
        params.put("avatar", avatar);
        // The sign is taken out; the rest, sorted by key in the TreeMap, is joined as key=value
        // with no separator, for example avatar=...game_id=2nickname=..., then the secret is
        // appended and the whole is MD5 hashed.
        String sign = params.remove("sign");
        StringBuilder signed = new StringBuilder();
        params.forEach((k, v) -> signed.append(k).append('=').append(v));
        signed.append("SIGN_SECRET_PLACEHOLDER");
        assertEquals(md5(signed.toString()), sign);

        // doPaint of a picture of the catalogue opens the colouring screen on it, also after a
        // doPaint without its data.
        waitFor(() -> GreenDaoUtils.queryTemplate("a001") != null);
        ShadowActivity shadow = shadowOf(home);
        // Each call removes one queued intent, so the loop empties the queue and the next check
        // sees only what doPaint starts.
        while (shadow.getNextStartedActivity() != null) {
            // drop the screens started while the home screen came up
        }
        // This doPaint has no data; the next started screen must still be the colouring screen for
        // a001, so nothing is started ahead of it.
        PlayedPage.call(web, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"doPaint\"}}");
        PlayedPage.call(web, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"doPaint\",\"data\":{\"module_id\":\"a001\"}}}");
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent paint = shadow.getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
        // The started id must equal the catalogue row's id for a001, passed as svg_path.
        assertEquals((long) GreenDaoUtils.queryTemplate("a001").getId(), paint.getLongExtra("svg_path", -1));
        assertTrue(paint.getBooleanExtra("enter_with_social", false));

        // A picture only a theme holds is found through the discover data: its theme opens.
        api.serve("http://cdn.example/team/theme/garden.json", "application/json", new String(Files.readAllBytes(
                Paths.get("stubs/standin/data/hosts/cdn.example/team/theme/garden.json")), StandardCharsets.UTF_8)
                .replace("\"t001\"", "\"g901\"").getBytes(StandardCharsets.UTF_8));
        // The garden theme is now served with t001 renamed g901, a name the catalogue lacks, so
        // doPaint must find it in the theme data and start ThemeActivity with the garden URL in
        // its extras.
        PlayedPage.call(web, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"doPaint\",\"data\":{\"module_id\":\"g901\"}}}");
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent theme = shadow.getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue(theme.getExtras().toString(), theme.getExtras().toString().contains("http://cdn.example/team/theme/garden.json"));
    }

    @Test
    public void communityCardRoutesTheCommunityTabToTheWorksTopic() throws Exception {
        TemplateActivity home = openCommunity();
        // The template with id 1001 must be stored before its card is shown.
        waitFor(() -> GreenDaoUtils.queryTemplateById(1001L) != null);
        WebView web = webView(home);
        // Moving to index 3 first means reaching index 2 below shows the card's button switched
        // tabs.
        home.viewPager.setCurrentItem(3, false);

        home.showCommunityFragment(1001L, "");
        waitFor(() -> home.overlayFragment.getView() != null);
        // performClick returns true once a click listener ran; the wait repeats the click until
        // the pager is on the community tab.
        waitFor(() -> home.overlayFragment.getView().findViewById(R.id.rl_social).performClick()
                && home.viewPager.getCurrentItem() == 2);
        // The page gets its ready call only now: the calls made meanwhile reach it in order.
        PlayedPage.call(web, "_dsb.dsinit", "{}");
        // Three scripts in order: an invokeJs with [1], a loadUrl of the signed URL with the
        // work's topic route, and an invokeJs with [3].
        List<String> scripts = scripts(web);
        assertEquals(scripts.toString(), 3, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).contains("invokeJs") && scripts.get(0).contains("[1]"));
        // Backslashes from JavaScript string escaping are dropped; the router value is URL-encoded
        // as one whole, including its module_id and pic_share parts.
        String route = scripts.get(1).replace("\\", "");
        assertTrue(route, route.contains("loadUrl") && route.contains("http://community.example/#/?")
                && route.contains("router=" + URLEncoder.encode("http://community.example/#/topic/6?module_id=a001"
                + "&pic_share=http://res.app.example/resource/paintly/complete/a001_ok.jpg", "utf-8")));
        assertTrue(scripts.get(2), scripts.get(2).contains("invokeJs") && scripts.get(2).contains("[3]"));
    }

    @Test
    public void userLoginSignsInThenReloadsTheCommunityAtItsRouter() throws Exception {
        // Both OAuth answers are served before the login starts, giving the nickname and union id
        // u7 that the checks below expect.
        api.serve("https://open.douyin.com/oauth/access_token", "application/json",
                "{\"data\":{\"access_token\":\"t\",\"open_id\":\"dy-social\"}}".getBytes(StandardCharsets.UTF_8));
        api.serve("https://open.douyin.com/oauth/userinfo", "application/json", ("{\"data\":{\"avatar\":\"\",\"city\":\"\","
                + "\"province\":\"\",\"nickname\":\"小画家\",\"union_id\":\"u7\",\"gender\":1}}").getBytes(StandardCharsets.UTF_8));
        TemplateActivity home = openCommunity();
        WebView web = webView(home);
        // The ready call and the scripts it queues are drained first, so the loadUrl awaited later
        // can only come from the login.
        PlayedPage.call(web, "_dsb.dsinit", "{}");
        scripts(web);
        ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivity() != null) {
            // drop the screens started while the home screen came up
        }
        String topic = "http://community.example/#/topic/6";
        // userLogin carries the URL-encoded topic as its router and must start LogInActivity
        // directly.
        PlayedPage.call(web, "tapColor.invokeUnitySync", "{\"data\":{\"action\":\"userLogin\",\"data\":{\"router\":\""
                + URLEncoder.encode(topic, "utf-8") + "\"}}}");
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class, login).setup().get();
        // The login option opens a dialog; accepting it and idling makes the login screen start
        // the entry activity, which is built from that intent.
        logIn.findViewById(R.id.login_douyin_tv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(DouYinEntryActivity.class, shadowOf(logIn).getNextStartedActivity()).create();
        // Login finishes after the token and user info exchange; then state 1, the served nickname
        // and login type 2 are stored.
        waitFor(logIn::isFinishing);
        assertEquals(1, ApiConfig.getLoginState());
        assertEquals("小画家", ApiConfig.getNickname());
        assertEquals(2, ApiConfig.getLoginType());

        // Signed in (Douyin, the user stored): the page is sent to the router with the user's signed parameters.
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("loadUrl"));
        String reload = shadowOf(web).getLastEvaluatedJavascript().replace("\\", "");
        assertTrue(reload, reload.contains("router=" + URLEncoder.encode(topic, "utf-8")) && reload.contains("union_id=u7"));
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    /** Serves the community group 1 in the remote config: the app's next start shows the community tab. */
    private static TemplateActivity openCommunity() throws IOException {
        // Puts socialTestGroup 1 at the start of communityConfigV2 in the stock remote config.
        api.serve("http://cdn.example/paintbynumber/abtest/remoteConfig.json", "application/json", new String(
                Files.readAllBytes(Paths.get("stubs/standin/data/hosts/cdn.example/paintbynumber/abtest/remoteConfig.json")),
                StandardCharsets.UTF_8).replace("\"communityConfigV2\": {", "\"communityConfigV2\": {\"socialTestGroup\": 1,")
                .getBytes(StandardCharsets.UTF_8));
        // The first start's home screen is dropped; the second start's is returned.
        Launcher.start();
        TemplateActivity home = Launcher.start();
        home.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the community tab; after idling, its fragment must be resumed.
        assertTrue(home.communityFragment.isResumed());
        return home;
    }

    private static WebView webView(TemplateActivity home) {
        // The WebView is the first child of web_root; the cast fails if another view sits there.
        ViewGroup root = home.communityFragment.rootView.findViewById(R.id.web_root);
        View view = root.getChildAt(0);
        return (WebView) view;
    }

    /** The scripts the native side evaluates in the page, one main-looper task at a time. */
    private static List<String> scripts(WebView web) {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = null;
        // Runs at most 1000 tasks; a script is recorded only when it differs from the one before,
        // so one script evaluated twice in a row counts once.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
            String script = shadowOf(web).getLastEvaluatedJavascript();
            if (script != null && !script.equals(last)) {
                scripts.add(script);
                last = script;
            }
        }
        return scripts;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned; %032x pads it to 32 lowercase hex digits, keeping
        // leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time; the condition is checked before each idle and sleep, and its
        // last result is asserted, so a timeout fails the test.
        long end = System.currentTimeMillis() + 10_000;
        boolean holds;
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(holds);
    }
}
