// Stand-in for the Douyin OpenSDK: sign-in with Douyin; the request, and the answer that carries
// the code the app trades for an access token.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Request extends BaseReq {
        /** Permissions asked for, comma-separated (e.g. "user_info"). */
        public String scope;
        public String state;
        /** Activity of the app that receives the answer; null means <package>.douyinapi.DouYinEntryActivity. */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        public String authCode;

        @Override
        public int getType() {
            return 2;
        }
    }
}
