/*
 * Receives the result of a Douyin authorization request, trades the returned auth code for an
 * access token, fetches the user's profile and reports the outcome to the rest of the app through
 * EventBus. onCreate hands the launching intent to the SDK, which calls back onResp or
 * onErrorIntent on this activity. On success, requestAccessToken starts a single-thread executor,
 * and its worker calls fetchUserInfo, so both blocking HTTP GETs run off the main thread. Results
 * return to the main thread through handler. Cancel and SDK failures post a 1017 MessageEvent with
 * "cancel" or "error", a finished login posts the profile JSON, and network or parse failures only
 * show a toast.
 */
package com.obtetro.coloringbynumber.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.logIn.ServerUtil;

import config.ApiConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    /**
     * Created in onCreate from this activity; the SDK uses it to parse the launching intent and
     * route the result to this handler.
     */
    public DouYinOpenApi openApi;
    /**
     * Created when the activity is constructed, which happens on the main thread, so runnables
     * posted from the executor thread run on the main thread for toasts and EventBus posts.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = DouYinOpenApiFactory.create(this);
        // Passing this as the handler makes the SDK report the result through onResp or
        // onErrorIntent.
        openApi.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        // The intent could not be read as an SDK response: the user sees an error toast and the
        // activity closes without posting any 1017 event.
        Log.e("LY===", "onErrorIntent");
        Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("LY===", "respType=" + baseResp.getType());
        // Only type 2 is handled, and it is cast to Authorization.Response; any other response
        // type is reported as "error".
        if(baseResp.getType() == 2){
            Authorization.Response authResponse = (Authorization.Response) baseResp;
            if (baseResp.isSuccess()) {
              Log.e("LY===","授权成功");

                // The token exchange runs asynchronously, so the finish() below runs before it
                // completes; its results come back through handler.
                requestAccessToken(authResponse.authCode);
            } else {
                // Error code -2 is reported as "cancel" and every other failure code as "error",
                // so subscribers can tell a cancel apart from a failure.
                if(authResponse.errorCode == -2) {
                    EventBus.getDefault().post(new MessageEvent<>(1017,"cancel"));
                }else {
                    EventBus.getDefault().post(new MessageEvent<>(1017,"error"));
                }
            }

        }else {
            EventBus.getDefault().post(new MessageEvent<>(1017,"error"));
        }
        // The activity closes on every path, including the success path where the background
        // request is still running.
        finish();
    }

    /**
     * Sends a GET to the OAuth token endpoint on a newly created single-thread executor. On HTTP
     * 200 it reads data.access_token and data.open_id from the JSON body and calls fetchUserInfo
     * on the same worker thread. A non-200 status or any exception, including a missing JSON key,
     * shows an error toast through handler and posts no event.
     */
    private void requestAccessToken(final String code){
        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.execute(() -> {
            //此接口需要在子线程中执行
            String accessCodeUrl = "https://open.douyin.com"
                    + "/oauth/access_token?"
                    + "client_key=" + "YOUR_CLIENT_KEY"
                    + "&client_secret=" + "YOUR_CLIENT_SECRET"
                    + "&code=" + code
                    + "&grant_type=" + "authorization_code";

            try {
                URL url = new URL(accessCodeUrl);
                //使用HttpURLConnection打开连接
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                //设置超时的时间，并发起HTTP get请求
                urlConnection.setConnectTimeout(15000);
                // Only the connect timeout is set, to 15000 ms; reads use the connection's
                // default.
                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //得到输入流
                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    String line;

                    BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                    // readLine drops line breaks, so the body is joined without them before JSON
                    // parsing.
                    while ((line = bf.readLine()) != null) {
                        sb.append(line);
                    }
                    String response = sb.toString();
                    JSONObject tokenJsonObject = new JSONObject(response);
                    // getJSONObject and getString throw JSONException on a missing key, which
                    // lands in the catch block below.
                    JSONObject tokenData = tokenJsonObject.getJSONObject("data");
                    String access_token = tokenData.getString("access_token");
                    String open_id = tokenData.getString("open_id");

                    fetchUserInfo(access_token, open_id);

                } else{
                    if(handler != null) {
                        handler.post(() -> Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show());
                    }
                }
            } catch (Exception e) {
                if(handler != null) {
                    handler.post(() -> Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show());
                }
            }
        });
    }

    /**
     * Does blocking network I/O on the caller's thread, so it must only be called from the
     * executor worker, never the main thread. It GETs the profile with the token and open id,
     * builds a login JSON object, stores openid, city, gender and login type 2 in ApiConfig, then
     * posts the object's string form as a 1017 event on the main thread.
     */
    private void fetchUserInfo(String access_code, String openid){
        String accessCodeUrl = "https://open.douyin.com"
                + "/oauth/userinfo?"
                + "access_token=" + access_code
                + "&open_id=" + openid;


        try {
            URL url = new URL(accessCodeUrl);
            //使用HttpURLConnection打开连接
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            //设置超时的时间，并发起HTTP get请求
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //得到输入流
                InputStream inputStream = urlConnection.getInputStream();
                StringBuilder sb = new StringBuilder();
                String line;

                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = bf.readLine()) != null) {
                    sb.append(line);
                }
                String userInfoResponse = sb.toString();
                Log.e("LY===", "userInfo" + userInfoResponse);
                JSONObject userInfo = new JSONObject(userInfoResponse);
                JSONObject userData = userInfo.getJSONObject("data");

                String avatar = userData.getString("avatar");
                String city = userData.getString("city");
                String province = userData.getString("province");
                String name = userData.getString("nickname");

                String unionId = userData.getString("union_id");

                int gender;
                // getInt throws if gender is absent, so a profile without it ends in the error
                // toast and no login event.
                gender = userData.getInt("gender");


                // Key casing is mixed (pt, openid and unionid lower-case; Nickname, AvatarURL,
                // Province, City and Gender capitalised), so code reading this payload must match
                // it exactly. Only the nickname goes through ServerUtil.encodeParam.
                JSONObject obj = new JSONObject();
                obj.put("pt", "Douyin");
                obj.put("openid", openid);

                obj.put("Nickname", ServerUtil.encodeParam(name));
                obj.put("AvatarURL", avatar);
                obj.put("Province", province);
                obj.put("City", city);

                obj.put("Gender", gender);
                obj.put("unionid", unionId);

                // ApiConfig is updated before the event is posted, so subscribers handling the
                // event already see the new values.
                ApiConfig.setOpenId(openid);
                ApiConfig.setCity(city);
                ApiConfig.setGender(gender);
                ApiConfig.setLoginType(2);

                if(handler != null) {
                    // The EventBus post happens inside the main-thread runnable, not on the
                    // worker.
                    handler.post(() -> {
                        Log.e("LY===", "登录" + obj.toString());
                        EventBus.getDefault().post(new MessageEvent<>(1017,obj.toString()));
                    });
                }

            }
            else{
                if(handler != null) {
                    handler.post(() -> Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show());
                }
            }
        } catch (Exception e) {
            if(handler != null) {
                handler.post(() -> Toast.makeText(DouYinEntryActivity.this, "登录出错啦", Toast.LENGTH_LONG).show());
            }
        }
    }
}
