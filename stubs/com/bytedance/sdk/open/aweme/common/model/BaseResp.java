// Stand-in for the Douyin OpenSDK: the Douyin app's answer to a request; errorCode 0 is success,
// -2 a cancel.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    /** 2 answers an authorization, 4 a share. */
    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
