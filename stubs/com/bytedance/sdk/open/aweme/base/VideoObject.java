// Stand-in for the Douyin OpenSDK: videos to share, by file path.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
