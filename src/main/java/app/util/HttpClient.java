/*
 * Holds one shared OkHttpClient, built in a static initializer with 15-second connect, read and
 * write timeouts and a TimeoutInterceptor. createCall wraps a plain GET for a url on that client,
 * and cancelCalls stops calls in bulk. A Retrofit service method can set its own timeouts by
 * carrying a UrlTimeOut annotation, which the interceptor reads for each request.
 */
package app.util;

import com.obtetro.coloringbynumber.annotation.UrlTimeOut;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import retrofit2.Invocation;

public class HttpClient {
    public static final long CONNECT_TIMEOUT_MS = 15 * 1000; //连接超时时间
    public static final long READ_TIMEOUT_MS = 15 * 1000; //读取超时时间
    public static final long WRITE_TIMEOUT_MS = 15 * 1000; //写入超时时间
    public static OkHttpClient client; //okHttpClient对象

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);

        builder.addInterceptor(new TimeoutInterceptor());
        client = builder.build();
    }

    /**
     * 取消请求
     */
    public static void cancelCalls(Call... calls) {
        for (Call call : calls) {
            // Null entries are skipped, and only calls that have already started executing are
            // cancelled.
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        }
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * 创建请求Call
     *
     * @param url url
     * @return call请求call
     */
    public static Call createCall(String url) {
        Request request = new Request.Builder().url(url).build();
        return getClient().newCall(request);
    }

    public static class TimeoutInterceptor implements Interceptor {
        @NotNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();

            // Retrofit attaches an Invocation tag naming the service method; requests from
            // createCall carry none and keep the client-wide 15-second timeouts.
            Invocation tag = originRequest.tag(Invocation.class);
            if (tag != null) {
                Method method = tag.method();
                UrlTimeOut annotation = method.getAnnotation(UrlTimeOut.class);
                // A timeOut of 0 or less is ignored; e.g. timeOut 5000 applies 5000 ms to connect,
                // read and write for this request only.
                if (annotation != null && annotation.timeOut() > 0) {
                    int timeOut = annotation.timeOut();
                    return chain
                            .withConnectTimeout(timeOut, TimeUnit.MILLISECONDS)
                            .withReadTimeout(timeOut, TimeUnit.MILLISECONDS)
                            .withWriteTimeout(timeOut, TimeUnit.MILLISECONDS)
                            .proceed(originRequest);
                }
            }
            return chain.proceed(originRequest);
        }
    }

    public static void logHttp(String httpMsg) {
        AppLog.logMessage("OkHttp", httpMsg);
    }

}
