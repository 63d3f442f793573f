// Stand-in for the Douyin OpenSDK: pictures to share, by file path.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
