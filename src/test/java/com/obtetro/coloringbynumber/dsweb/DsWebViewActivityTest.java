package com.obtetro.coloringbynumber.dsweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi.WXEntryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;
import app.util.GameConfig;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;
import standin.api.ApiStandIn;

/**
 * The share-mask page (J38). Robolectric's WebView renders no page: the test plays the page through
 * DSBridge's "_dsbridge" interface, and plays WeChat: its SDK reports WeChat installed, takes the
 * share request and answers it in WXEntryActivity, as the WeChat app does.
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
        GameConfig.setAgeIndex(1);
        AppPrefs.setShowMaskActivity(true);
        AppPrefs.setShareMaskActivity(1);
        TemplateActivity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        home.findViewById(R.id.iv_share_mask).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("activeButton", started.getStringExtra(DsWebViewActivity.FROM_KEY));
        DsWebViewActivity page = Robolectric.buildActivity(DsWebViewActivity.class, started).setup().get();
        page(page.webView, "_dsb.dsinit", "{}");

        IWXAPI wechat = mock(IWXAPI.class);
        when(wechat.isWXAppInstalled()).thenReturn(true);
        List<SendMessageToWX.Req> requests = new ArrayList<>();
        when(wechat.sendReq(any())).thenAnswer(call -> requests.add(call.getArgument(0)));
        doAnswer(call -> {
            SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
            shared.errCode = BaseResp.ErrCode.ERR_OK;
            ((IWXAPIEventHandler) call.getArgument(1)).onResp(shared);
            return true;
        }).when(wechat).handleIntent(any(), any());
        try (MockedStatic<WXAPIFactory> factory = mockStatic(WXAPIFactory.class)) {
            factory.when(() -> WXAPIFactory.createWXAPI(any(), anyString(), anyBoolean())).thenReturn(wechat);
            page(page.webView, "share2Wx", "{\"data\":0}");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.sharePopup.isShowing());
            page.sharePopup.getContentView().findViewById(R.id.iv_share_user).performClick();
            assertEquals(SendMessageToWX.Req.WXSceneSession, requests.get(0).scene);
            Robolectric.buildActivity(WXEntryActivity.class).create();
        }
        assertFalse(page.sharePopup.isShowing());
        assertEquals(0, AppPrefs.getShareMaskActivity());
        assertEquals(101, page.userProperty.getKouzhao_activity_state());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("\"method\":\"shareFinishCallback\""));
    }

    /** What the page's dsBridge.call(method, arg) sends to the native side. */
    private static String page(WebView web, String method, String arg) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, arg);
    }
}
