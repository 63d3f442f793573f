// Stand-in for the Douyin OpenSDK and the Douyin app: share() and authorize() open a plain
// stand-in of the app where the user publishes or signs in (as a stand-in user) or cancels, and
// the answer is sent back to the caller's entry activity as the app would; handleIntent reads such
// an answer.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    private static final String EXTRA_TYPE = "_bytedance_params_type";
    private static final String EXTRA_ERROR_CODE = "_bytedance_params_error_code";
    private static final String EXTRA_AUTH_CODE = "_bytedance_params_authcode";

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    /** false when the request cannot go out (no client key or no media). */
    public boolean share(Share.Request request) {
        if (clientKey == null || request == null || request.mMediaContent == null || request.mMediaContent.mMediaObject == null) {
            return false;
        }
        String entry = request.callerLocalEntry != null ? request.callerLocalEntry
                : activity.getPackageName() + ".douyinapi.DouYinEntryActivity";
        new AlertDialog.Builder(activity)
                .setMessage("发布这条作品？")
                .setPositiveButton("发布", (dialog, which) -> answer(entry, 4, 0, null))
                .setNegativeButton("取消", (dialog, which) -> answer(entry, 4, -2, null))
                .setOnCancelListener(dialog -> answer(entry, 4, -2, null))
                .show();
        return true;
    }

    /** Sign-in; false when the request cannot go out (no client key). */
    public boolean authorize(Authorization.Request request) {
        if (clientKey == null || request == null) {
            return false;
        }
        String entry = request.callerLocalEntry != null ? request.callerLocalEntry
                : activity.getPackageName() + ".douyinapi.DouYinEntryActivity";
        new AlertDialog.Builder(activity)
                .setMessage("使用抖音账号登录？")
                .setPositiveButton("授权", (dialog, which) -> answer(entry, 2, 0, "standin_" + System.currentTimeMillis()))
                .setNegativeButton("取消", (dialog, which) -> answer(entry, 2, -2, null))
                .setOnCancelListener(dialog -> answer(entry, 2, -2, null))
                .show();
        return true;
    }

    private void answer(String entry, int type, int errorCode, String authCode) {
        Intent intent = new Intent()
                .setComponent(new ComponentName(activity.getPackageName(), entry))
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ERROR_CODE, errorCode)
                .putExtra(EXTRA_AUTH_CODE, authCode);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // The caller's entry activity is missing: the answer is lost, as with the real app.
        }
    }

    /** Hands an answer of the Douyin app to the handler; false when the intent holds none. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        BaseResp response;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 2) {
            Authorization.Response authorization = new Authorization.Response();
            authorization.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            response = authorization;
        } else {
            response = new Share.Response();
        }
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        handler.onResp(response);
        return true;
    }
}
