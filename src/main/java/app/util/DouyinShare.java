/*
 * Builds a share request for the Douyin open API from one media URI and sends it to the installed
 * app. The caller's callback is kept in a static field so a result arriving later can reach it.
 * shareToDouyin stores that callback first, resolves the URI to a path through UriPathUtil, and
 * wraps the path as an image or video by the type string before calling share. dispatchResult
 * reads the same field when a result comes back. Any exception while building or sending is
 * swallowed, so shareToDouyin itself reports no failure.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import callback.ResultCallback;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;

public final class DouyinShare {
    public final static DouyinShare instance = new DouyinShare();
    /**
     * Shared across calls; each share overwrites it, so only the latest request's callback
     * receives a result.
     */
    public static ResultCallback callback;

    @JvmStatic
    public static final void shareToDouyin(@NotNull Context context, @NotNull String fileName, @NotNull String type,
            @Nullable ResultCallback callback) {
        try {
            // Set before anything can throw, so the callback stays registered even when building
            // the request fails.
            DouyinShare.callback = callback;
            // The context must be an Activity; any other Context makes this cast throw, the catch
            // below swallows it, and nothing is shared.
            DouYinOpenApi api = DouYinOpenApiFactory.create((Activity) context);
            Share.Request req = new Share.Request();
            // Always a single-element list; if the URI cannot be resolved, the list holds one null
            // path.
            ArrayList<String> paths = CollectionsKt.arrayListOf(UriPathUtil.convertUriToPath(context, Uri.parse(fileName)));
            MediaContent mediaContent = new MediaContent();
            // Matching ignores case, so "Picture" or "VIDEO" also match; any other type leaves
            // mMediaObject unset.
            if (StringsKt.equals(type, "picture", true)) {
                ImageObject imageObject = new ImageObject();
                imageObject.mImagePaths = paths;
                mediaContent.mMediaObject = imageObject;
            } else if (StringsKt.equals(type, "video", true)) {
                VideoObject videoObject = new VideoObject();
                videoObject.mVideoPaths = paths;
                mediaContent.mMediaObject = videoObject;
            }
            req.mHashTagList = CollectionsKt.arrayListOf("Paint.ly数字填色");
            req.callerLocalEntry = "com.meldevio.tiktokshare.tiktokapi.TikTokEntryActivity";
            req.mMediaContent = mediaContent;
            api.share(req);
        } catch (Exception e) {
        }
    }

    // Forwards the share result to the callback registered by the last share request.
    @JvmStatic
    public static final void dispatchResult(int code, @Nullable String message) {
        // Copied to a local so the null check and the call use the same reference.
        ResultCallback callback = DouyinShare.callback;
        if (callback != null) {
            callback.onResult(code, message, null, null);
        }
    }
}
