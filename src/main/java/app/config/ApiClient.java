/*
 * Creates one app-wide Retrofit implementation of ApiService over the shared OkHttp client.
 * getInstance builds it lazily with a double check under the class lock, but it is the
 * constructor, not getInstance, that stores the result in the static field.
 */
package app.config;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import app.util.HttpClient;

public class ApiClient {

    public static final String BASE_URL = "http://config.example/services/coloring-android/";

    public static final String DEV_BASE_URL = "http://192.168.254.148:8081/";

    public static ApiService service;

    public static ApiService getInstance() {
        if (service == null) {
            synchronized (ApiClient.class) {
                if (service == null) {
                    // The new object is thrown away; only the constructor's write to service
                    // matters.
                    new ApiClient();
                }
            }
        }
        return service;
    }

    public ApiClient() {
        OkHttpClient okHttpClient = HttpClient.getClient();
        // Relative endpoint paths resolve against BASE_URL, while an @Url argument replaces it.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL)
                .build();
        service = retrofit.create(ApiService.class);
    }

}
