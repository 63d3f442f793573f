/*
 * Opens the share-mask page from the home screen and plays both sides that Robolectric cannot run.
 * PlayedPage calls into the page's JavaScript bridge. PlayedWeChat records the requests sent to
 * WeChat and answers them with a prepared response. The test then checks the share popup, the
 * stored share-mask state, the user property, and the callback JavaScript sent back to the page.
 */
package com.obtetro.coloringbynumber.dsweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meldevio.PlayedWeChat;
import com.obtetro.coloringbynumber.Launcher;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.config.ApiUrls;
import app.util.AppPrefs;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;
import wendu.dsbridge.PlayedPage;

/**
 * The share-mask page. Robolectric's WebView renders no page: the test plays the page
 * (PlayedPage) and the WeChat app (PlayedWeChat).
 */
@RunWith(RobolectricTestRunner.class)
public class DsWebViewActivityTest {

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
    public void share2WxSharedToAFriendCallsTheShareFinishCallback() throws Exception {
        // Served before the home screen starts, so the response sets maskEntrance and the
        // share-mask button is shown.
        api.serve(ApiUrls.toolVersionUrl, "application/json", "{\"maskEntrance\": true}".getBytes());
        TemplateActivity home = Launcher.start();
        home.findViewById(R.id.iv_share_mask).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The page is told it was opened from the active button.
        assertEquals("activeButton", started.getStringExtra(DsWebViewActivity.FROM_KEY));
        DsWebViewActivity page = Robolectric.buildActivity(DsWebViewActivity.class, started).setup().get();
        // dsinit is called first, as a loaded page would do, before any other bridge call.
        PlayedPage.call(page.webView, "_dsb.dsinit", "{}");

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // ERR_OK makes the answer a successful share.
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // try-with-resources closes PlayedWeChat once the answer has been given.
        try (PlayedWeChat wechat = new PlayedWeChat(shared)) {
            PlayedPage.call(page.webView, "share2Wx", "{\"data\":0}");
            // Runs what the bridge call posted, so the share popup is showing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.sharePopup.isShowing());
            page.sharePopup.getContentView().findViewById(R.id.iv_share_user).performClick();
            // The first recorded request must target the friend chat scene.
            assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) wechat.requests.get(0)).scene);
            wechat.answer();
        }
        assertFalse(page.sharePopup.isShowing());
        // A successful share sets the share-mask state to 0 and the user property to 101.
        assertEquals(0, AppPrefs.getShareMaskActivity());
        assertEquals(101, page.userProperty.getKouzhao_activity_state());
        // Idles again so the callback JavaScript is evaluated before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("\"method\":\"shareFinishCallback\""));
    }
}
