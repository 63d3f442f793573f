/*
 * Builds Glide requests for a url that carry a "reference" header. The header value is cached
 * statically after the first non-empty read from AppPrefs, and an empty type becomes the url
 * "error".
 */
package app.util;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * @desc: 请求工厂
 */
public class RequestFactory {
    public static String referenceId;

    /**
     * 生成带 reference 参数的请求
     */
    public static GlideUrl buildRequest(String type) {
        if (TextUtils.isEmpty(type)) {
            type = "error";
        }

        if (referenceId == null || referenceId.isEmpty()) {
            referenceId = AppPrefs.getReference();
        }
        GlideUrl request = new GlideUrl(type,
                new LazyHeaders.Builder()
                        .addHeader("reference", referenceId)
                        .build());
        return request;
    }
}
