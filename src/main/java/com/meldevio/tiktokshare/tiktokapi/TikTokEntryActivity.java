/*
 * Receives Douyin's answer to a share. The OpenAPI reads the launching intent and calls one of the
 * handlers below, each of which passes a code and a message to DouyinShare.dispatchResult and
 * closes this activity.
 */
package com.meldevio.tiktokshare.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

import app.util.DouyinShare;

/**
 * Douyin sends the answer to a share here (DouyinShare's callerLocalEntry); it goes on to the
 * callback of the last share, and the activity closes.
 */
public class TikTokEntryActivity extends Activity implements IApiEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
    }

    /**
     * Requests coming from Douyin are ignored; only answers are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errorCode 0 is published, -2 cancelled
        DouyinShare.dispatchResult(resp.errorCode, resp.errorMsg);
        finish();
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // An intent that cannot be read is reported with code -1, apart from the codes above.
        DouyinShare.dispatchResult(-1, "error intent");
        finish();
    }
}
