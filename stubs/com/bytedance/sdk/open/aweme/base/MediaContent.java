// Stand-in for the Douyin OpenSDK: the media (ImageObject or VideoObject) of a share.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
