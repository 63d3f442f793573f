/*
 * Covers sign-in and the cloud save end to end under Robolectric. The community tab's web page
 * asks for login and LogInActivity starts. The test then plays the Douyin or WeChat side, either
 * by answering dialogs or by passing a SendAuth response through PlayedWeChat, while ApiStandIn
 * answers WeChat's token and user-info requests. After sign-in the my-works tab shows the nickname
 * and sync time, and cloud reads a work's stored record back through ServerUtil. Other tests check
 * that share results from both services reach their listeners, that works coloured while signed
 * out are not pushed, and that a stash entry the cloud lacks does not stall the sync.
 */
package com.obtetro.coloringbynumber.logIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi.WXEntryActivity;
import com.meldevio.PlayedWeChat;
import com.meldevio.WeChatUtil;
import com.meldevio.tiktokshare.tiktokapi.TikTokEntryActivity;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.StashPic;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.douyinapi.DouYinEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.DouyinShare;
import app.util.GameConfig;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import com.obtetro.coloringbynumber.view.ShadowTextView;
import config.ApiConfig;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.api.ApiStandIn;
import wendu.dsbridge.PlayedPage;

/** Sign-in with the Douyin/WeChat stand-ins, the cloud save, their share and login answers. */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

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
    public void cancelledSignInLeavesTheUserLoggedOut() throws Exception {
        // A refusal in Douyin shows the cancel toast, keeps login state 0 and leaves the sign-in
        // screen open.
        Activity logIn = refuseDouyinSignIn();
        waitFor(() -> string(R.string.login_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ApiConfig.getLoginState());
        assertFalse(logIn.isFinishing());

        // WeChat's answer: cancel passes "cancel", a denial "error", both without a code
        List<String> answers = new ArrayList<>();
        // The static listener records each login answer as code:message; both answers arrive with
        // an empty message.
        WeChatUtil.logInListener = (code, message) -> answers.add(code + ":" + message);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // One WXEntryActivity handles both responses, and it is finishing after them.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(cancel);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);
        assertEquals("[cancel:, error:]", answers.toString());
        assertTrue(entry.isFinishing());
        assertEquals(0, ApiConfig.getLoginState());
    }

    @Test
    public void shareResultsReachTheListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // The Douyin share shows a dialog whose positive button leads to an intent for
        // TikTokEntryActivity. Creating that activity with the intent delivers status 0 to the
        // callback.
        DouyinShare.shareToDouyin(host, "file:///sdcard/p.png", "picture", (status, message, data, json) -> results.add("douyin:" + status));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent answer = shadowOf(host).getNextStartedActivity();
        assertEquals(TikTokEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(TikTokEntryActivity.class, answer).create();

        // Share responses go to shareResultListener: ERR_OK arrives as true, a cancel as false,
        // each through its own entry activity.
        WeChatUtil.shareResultListener = success -> results.add("wechat:" + success);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(shared);
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(cancelled);
        assertEquals("[douyin:0, wechat:true, wechat:false]", results.toString());
    }

    @Test
    public void weChatSignInShowsTheProfileAndItsBackupComesBackOnAFreshDatabase() throws Exception {
        // The WeChat requests answer with open id wx1 and the nickname checked below.
        weChatAccount("wx1");
        GameConfig.setAgeIndex(1);
        TemplateActivity first = community();
        waitFor(() -> !GreenDaoUtils.queryAllTemplate().isEmpty());
        ImgInfo template = GreenDaoUtils.queryAllTemplate().get(0);
        // A half-coloured work and an edit hint count of 42 are stored before sign-in, so the
        // upload that sign-in starts includes them.
        UserWork work = new UserWork();
        work.setSvgFileName(template.getName());
        work.setImgInfoId(template.getId());
        work.setPaintProgress(0.5f);
        work.setPaintPathJson("[3,5,8]");
        work.setPaintTime(System.currentTimeMillis());
        GreenDaoUtils.insertUserWork(work);
        GreenDaoUtils.queryAppInfoBean().setEditHintCount(42);
        GreenDaoUtils.updateAppInfoBean();
        signInWithWeChat(first);
        assertEquals(1, ApiConfig.getLoginState());
        assertEquals("小画家", nickname(first));
        // The wait ends once the sync label starts with the sync-time text.
        waitFor(() -> syncLabel(first).startsWith("上次数据同步时间"));

        // A new install: logged out, the database made as at the first launch, the catalogue synced
        ApiConfig.logout();
        RuntimeEnvironment.getApplication().deleteDatabase("paint_by_number.db");
        GreenDaoUtils.init(RuntimeEnvironment.getApplication());
        GreenDaoUtils.insertUserPropertyInfo(new UserPropertyBean());
        PainByNumberInfoBean info = new PainByNumberInfoBean();
        info.setEditHintCount(3);
        GreenDaoUtils.insertAppInfoBean(info);
        template.setId(null);
        GreenDaoUtils.insertTemplate(template);
        TemplateActivity home = Launcher.start();
        // The work is absent before sign-in. Signing in again restores its progress and path list,
        // and the hint count returns to 42 from 3.
        assertNull(GreenDaoUtils.queryUserWorkByName(template.getName()));
        signInWithWeChat(home);
        waitFor(() -> GreenDaoUtils.queryUserWorkByName(template.getName()) != null);
        UserWork restored = GreenDaoUtils.queryUserWorkByName(template.getName());
        assertEquals(0.5f, restored.getPaintProgress(), 0f);
        assertEquals("[3,5,8]", restored.getPaintPathJson());
        assertEquals(42, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
    }

    @Test
    public void aWorkColouredAfterSignInReachesTheCloudOnTheNextPushAndNothingGoesWhileSignedOut() throws Exception {
        // The served config shortens the push interval to a minute. The loop waits on the main
        // looper, whose clock the test moves (idleFor), so each round comes when the test says.
        TemplateActivity home = community("\"pushDataIntervalTime\": 30", "\"pushDataIntervalTime\": 1");
        String before = colour(0);
        // One minute of looper time reaches a push round while the user is signed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // A push would have reached the stand-in well within this half second.
        Launcher.run(500);
        // No record exists for the work, so nothing was pushed while signed out.
        assertEquals("error", cloud(before));

        weChatAccount("wx2");
        signInWithWeChat(home);
        waitFor(() -> syncLabel(home).startsWith("上次数据同步时间"));
        // This work is coloured after the sign-in sync, so only the next push round can carry it;
        // moving a minute triggers that round.
        String after = colour(1);
        assertEquals("error", cloud(after));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> !"error".equals(cloud(after)));
        // The stored progress of 0.5 arrives in the record as 5000.
        assertEquals(5000, new JSONObject(cloud(after)).getInt("progress"));
    }

    @Test
    public void aStashedWorkTheCloudLacksDoesNotStallTheSyncAndStaysStashed() throws Exception {
        // Left by an earlier restore: a name the cloud answers "error" for. The sync the sign-in
        // starts reads the stash first, then uploads the changed works.
        TemplateActivity home = community();
        // A stash row whose name the cloud answers "error" for.
        StashPic stash = new StashPic();
        stash.picName = "gone_from_the_cloud";
        GreenDaoUtils.insertStashPic(Collections.singletonList(stash));
        String work = colour(0);
        weChatAccount("wx3");
        signInWithWeChat(home);
        // The work reaching the cloud shows the sync went on past the stash entry, and the entry
        // is still there afterwards.
        waitFor(() -> !"error".equals(cloud(work)));
        assertEquals(1, GreenDaoUtils.queryStashPic().size());
        assertEquals("gone_from_the_cloud", GreenDaoUtils.queryStashPic().get(0).picName);
    }

    /** A picture half coloured, saved as the paint screen saves it: changed since the last push. */
    private static String colour(int index) {
        ImgInfo template = GreenDaoUtils.queryAllTemplate().get(index);
        UserWork work = new UserWork();
        work.setSvgFileName(template.getName());
        work.setImgInfoId(template.getId());
        work.setPaintProgress(0.5f);
        work.setPaintPathJson("[3,5,8]");
        work.setPaintTime(System.currentTimeMillis());
        // needSave marks the work as changed since the last push. The template name is returned
        // because the cloud record is read by that name.
        work.needSave = true;
        GreenDaoUtils.insertUserWork(work);
        return template.getName();
    }

    /** The cloud save's record of this work for the current account, or "error" when it has none. */
    private static String cloud(String name) {
        try {
            // runBlocking waits for the suspending server call with "readone" and the name, then
            // returns its result string as is.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, done) -> ServerUtil.INSTANCE.reportData2Server("readone", name, done));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The WeChat account the sign-in's token and user-info requests answer. */
    private static void weChatAccount(String openId) {
        // Both WeChat endpoints get fixed bodies; each test passes its own open id.
        api.serve("https://api.weixin.qq.com/sns/oauth2/access_token", "application/json",
                bytes("{\"access_token\":\"wxtok\",\"openid\":\"" + openId + "\"}"));
        api.serve("https://api.weixin.qq.com/sns/userinfo", "application/json", bytes("{\"openid\":\"" + openId
                + "\",\"nickname\":\"小画家\",\"headimgurl\":\"http://cdn.example/a.png\",\"sex\":1,\"unionid\":\"u1\"}"));
    }

    /** Serves the community group 1 (and these changes of the config): the app's next start has the community tab. */
    private static TemplateActivity community(String... changes) throws IOException {
        // Inserts socialTestGroup 1 at the start of communityConfigV2, then applies the changes
        // two at a time as old and new text, so they must come in pairs.
        String config = new String(Files.readAllBytes(Paths.get(
                "stubs/standin/data/hosts/cdn.example/paintbynumber/abtest/remoteConfig.json")), StandardCharsets.UTF_8)
                .replace("\"communityConfigV2\": {", "\"communityConfigV2\": {\"socialTestGroup\": 1,");
        for (int i = 0; i < changes.length; i += 2) {
            config = config.replace(changes[i], changes[i + 1]);
        }
        api.serve("http://cdn.example/paintbynumber/abtest/remoteConfig.json", "application/json", bytes(config));
        // Two starts are made, and only the second start's activity is returned; that is the one
        // expected to have the community tab.
        Launcher.start();
        return Launcher.start();
    }

    /** The community page asks for the sign-in (its userLogin): the sign-in screen it starts. */
    private static LogInActivity logIn(TemplateActivity home) throws Exception {
        // Tab 2 is the community tab; its WebView is the first child of web_root.
        home.bottomTab.getTabAt(2).view.performClick();
        WebView web = (WebView) ((ViewGroup) home.communityFragment.rootView.findViewById(R.id.web_root)).getChildAt(0);
        // Sends the page's bridge call with action userLogin, as the page itself would.
        PlayedPage.call(web, "tapColor.invokeUnitySync",
                "{\"data\":{\"action\":\"userLogin\",\"data\":{\"router\":\"http://community.example/\"}}}");
        Intent intent;
        // Skips intents started before the sign-in screen; the loop relies on a LogInActivity
        // intent following them.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (!LogInActivity.class.getName().equals(intent.getComponent().getClassName()));
        // setup takes the sign-in screen through create, start and resume with the captured
        // intent.
        return Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
    }

    /** Signs in from the community page, then opens the my-works tab; the test plays WeChat, which answers with a code. */
    private static void signInWithWeChat(TemplateActivity home) throws Exception {
        // The prepared response carries ERR_OK and a code. PlayedWeChat holds it, and answer
        // delivers it after the WeChat button is tapped; try-with-resources closes it afterwards.
        SendAuth.Resp code = new SendAuth.Resp();
        code.errCode = BaseResp.ErrCode.ERR_OK;
        code.code = "wxcode";
        LogInActivity logIn;
        try (PlayedWeChat wechat = new PlayedWeChat(code)) {
            logIn = logIn(home);
            logIn.findViewById(R.id.login_wechat_tv).performClick();
            wechat.answer();
        }
        // Sign-in is done when LogInActivity is finishing; tab 3, the my-works tab, then shows the
        // profile and sync label.
        waitFor(logIn::isFinishing);
        home.bottomTab.getTabAt(3).view.performClick();
    }

    private static String nickname(TemplateActivity home) {
        // Both labels are read as ShadowTextView from the library fragment's view.
        return ((ShadowTextView) home.libraryFragment.getView().findViewById(R.id.nickname_tv)).getText().toString();
    }

    private static String syncLabel(TemplateActivity home) {
        return ((ShadowTextView) home.libraryFragment.getView().findViewById(R.id.sync_time_tv)).getText().toString();
    }

    /** Opens the sign-in from the community page and refuses it in Douyin's stand-in. */
    private static Activity refuseDouyinSignIn() throws Exception {
        LogInActivity logIn = logIn(community());
        logIn.findViewById(R.id.login_douyin_tv).performClick();
        // The negative button refuses. The resulting intent targets DouYinEntryActivity, and
        // creating it delivers the refusal back.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent answer = shadowOf(logIn).getNextStartedActivity();
        assertEquals(DouYinEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(DouYinEntryActivity.class, answer).create();
        return logIn;
    }

    private static void clickDialog(int which) {
        // Clicks a button on the latest AlertDialog, then idles so the work its handler posted
        // runs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls with full idles and 20 ms sleeps for up to 20 s of real time. It then idles once more
     * and asserts, so a timeout surfaces as a failed "timed out" assert.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
