// Stand-in for the Douyin OpenSDK: sharing media to Douyin, and the Douyin app's answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static class Request extends BaseReq {
        public ArrayList<String> mHashTagList;
        /** Activity of the app that receives the answer; null means <package>.douyinapi.DouYinEntryActivity. */
        public String callerLocalEntry;
        public MediaContent mMediaContent;
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
