/*
 * Mockito double for the WeChat SDK entry points. The constructor mocks IWXAPI and makes the
 * static WXAPIFactory.createWXAPI return that mock on this thread. Calls to sendReq are recorded,
 * and handleIntent passes the fixed response to the given handler. Use it in try-with-resources,
 * so close ends the static mock before another test creates the factory.
 */
package com.meldevio;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.calvofen.by.number.paint.ly.pixel.art.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.mockito.MockedStatic;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat app as a test plays it (the served SDK accepts only the real, signed WeChat app):
 * WeChat's SDK reports it installed and keeps each request sent to it, and when WeChat answers, the
 * app's WXEntryActivity receives the given response. Holds on the test's thread until closed.
 */
public final class PlayedWeChat implements AutoCloseable {

    /**
     * Every request the app sent, in call order; public so tests can assert on it.
     */
    public final List<BaseReq> requests = new ArrayList<>();
    private final MockedStatic<WXAPIFactory> factory;

    public PlayedWeChat(BaseResp response) {
        IWXAPI wechat = mock(IWXAPI.class);
        when(wechat.isWXAppInstalled()).thenReturn(true);
        // The answer returns List.add's result, true, which becomes sendReq's return value.
        when(wechat.sendReq(any())).thenAnswer(call -> requests.add(call.getArgument(0)));
        doAnswer(call -> {
            ((IWXAPIEventHandler) call.getArgument(1)).onResp(response);
            return true;
        }).when(wechat).handleIntent(any(), any());
        // Active only on the creating thread and only until close; every createWXAPI call,
        // whatever its arguments, gets the one mock.
        factory = mockStatic(WXAPIFactory.class);
        factory.when(() -> WXAPIFactory.createWXAPI(any(), anyString(), anyBoolean())).thenReturn(wechat);
    }

    /** WeChat answers as the app does: it opens the app's WXEntryActivity. */
    public void answer() {
        // Only create runs, not start or resume.
        Robolectric.buildActivity(WXEntryActivity.class).create();
    }

    @Override
    public void close() {
        factory.close();
    }
}
