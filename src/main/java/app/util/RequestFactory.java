package app.util;

import android.text.TextUtils;

import u0.g_2;

/**
 * @desc: 请求工厂
 */
public class RequestFactory {
    public static String referenceId;

    /**
     * 生成带 reference 参数的请求
     */
    public static g_2 buildRequest(String type) {
        // A null or empty type is sent as "error".
        if (TextUtils.isEmpty(type)) {
            type = "error";
        }

        // The reference is read once and then cached until it is null or empty.
        if (referenceId == null || referenceId.isEmpty()) {
            referenceId = AppPrefs.getReference();
        }
        g_2 request = new g_2(type,
                new u0.j_2.a_2()
                        .b("reference", referenceId)
                        .c());
        return request;
    }
}
