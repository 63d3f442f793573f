/*
 * Declares the app's HTTP endpoints, which ApiClient turns into a working object through Retrofit.
 * Most methods take the full request address as an @Url argument, so the client's base URL applies
 * only to getBaseInfo and to relative addresses. Observable methods send their request when
 * subscribed, while Call methods send it only on execute or enqueue. JSON bodies and responses go
 * through Gson, and ResponseBody results are handed over unconverted.
 */
package app.config;

import com.obtetro.coloringbynumber.annotation.UrlTimeOut;
import com.obtetro.coloringbynumber.database.ABConfigBean;
import com.obtetro.coloringbynumber.database.AdConfigBean;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.BestWeekVoteBean;
import com.obtetro.coloringbynumber.database.CalendarJsonBean;
import com.obtetro.coloringbynumber.database.DataInitBean;
import com.obtetro.coloringbynumber.database.DiscoverBean;
import com.obtetro.coloringbynumber.database.FeatureBean;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.IpActivityBean;
import com.obtetro.coloringbynumber.database.PagesBean;
import com.obtetro.coloringbynumber.database.ReferenceBean;
import com.obtetro.coloringbynumber.database.RefreshTemplateBean;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.ServerBean;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.TokenBean;
import com.obtetro.coloringbynumber.database.ToolConfigBean;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.jsonBean.PostBody;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.logIn.AccessToken;
import com.obtetro.coloringbynumber.logIn.WeChatUser;
import com.obtetro.coloringbynumber.net.BaseInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * The path already carries platform=Android, and Retrofit appends the parameters as further
     * query pairs. A null String argument leaves its pair out, while the int and boolean values
     * are always sent.
     */
    @GET("items?platform=Android")
    Observable<BaseInfo> getBaseInfo(
            @Query("pageSize") int pageSize,
            @Query("startActiveTime") String startActiveTime,
            @Query("endActiveTime") String endActiveTime,
            @Query("isClearCache") boolean isClearCache,
            @Query("apiVersion") int apiVersion,
            @Query("zone") String zone,
            @Query("timezone") String timezone,
            @Query("endCursor") String endCursor
    );

    /**
     * Returns a Call, so the caller chooses whether it runs synchronously or in the background;
     * both values go into the query string.
     */
    @GET
    Call<WeChatUser> getWeChatUser(@Url String url,
                                          @Query("access_token") String access_token,
                                          @Query("openid") String openid);

    //获取后台数据
    @GET
    Observable<RemoteConfigureBean> getRemoteConfig(@Url String url);


    @GET
    Observable<ResponseBody> downloadFile(@Url String url);


    @GET
    Observable<FeatureBean> getFeatures(@Url String url);

    @GET
    Observable<IpActivityBean> requestIpActivity(@Url String url);

    /**
     * The payload arrives wrapped in the generic BaseResponse; each query value is added by name,
     * and null ones are left out.
     */
    @GET
    Observable<BaseResponse<DataInitBean>> getInitData(@Url String url, @Query("country") String country, @Query("platform") String platform,
                                                         @Query("bundleId") String bundleId, @Query("version") String version, @Query("appId") String appId);


    @GET
    Observable<CalendarJsonBean> getCalendarData(@Url String url);

    @GET
    Observable<FeatureBean> getFeatureConfig(@Url String url);

    /**
     * The Java parameter names mention version codes, but the values are sent as startGroup and
     * endGroup. getImageGroups below has the same shape, so only the caller's URL tells the two
     * apart.
     */
    @GET
    Observable<BaseResponse<List<ImgInfo>>> getGroupImages(@Url String url,
            @Query("startGroup") int startVersionCode, @Query("endGroup") int endVersionCode, @Query("timezone") String timeZone, @Query("country") String country);

    @GET
    Observable<BaseResponse<List<ImgInfo>>> getImages(@Url String url, @Query("timezone") String timeZone, @Query("country") String country);

    @GET
    Observable<BaseResponse<List<ImgInfo>>> getImageGroups(@Url String url,
            @Query("startGroup") int startVersionCode, @Query("endGroup") int endVersionCode, @Query("timezone") String timeZone, @Query("country") String country);

    /**
     * The RequestBody is sent exactly as built, with its own content type, and does not go through
     * Gson.
     */
    @POST
    Call<ResponseBody> postData(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> postEvent(@Url String url, @Body RequestBody body);

    /**
     * The long timestamp is written into the query as decimal text.
     */
    @GET
    Observable<BaseResponse<ServerBean>> getResourcePatch(@Url String url, @Query("country") String country, @Query("latestTimestamp") long latestTimestamp,
                                                         @Query("platform") String platform, @Query("bundleId") String bundleId,  @Query("version") String version, @Query("appId") String appId);


    @Streaming
    @GET
    Observable<ResponseBody> downloadStream(@Url String url);

    /**
     * size is a String here, unlike page, so the caller chooses its exact text.
     */
    @GET
    Observable<BaseResponse<PagesBean<ImgInfo>>> getPagedImages(@Url String url, @Query("page") int page, @Query("size") String size, @Query("category") String category,
            @Query("country") String country, @Query("timezone") String timeZone);

    /**
     * Gson serializes the id list as a JSON array of strings in the PUT body.
     */
    @PUT
    Observable<BaseResponse<List<ImgInfo>>> updateImages(@Url String url, @Body List<String> id);

    @GET
    Observable<ThemeBean> getTheme(@Url String themeJsonUrl);

    @GET
    Observable<ThemeBean> getStoryTheme(@Url String storyJsonUrl);

    /**
     * Each map key becomes the name of one multipart part and each value becomes that part's body.
     */
    @Multipart
    @POST
    Observable<BaseResponse<TokenBean>> uploadParts(@Url String url, @PartMap Map<String, RequestBody> params);

    @GET
    Observable<ResponseBody> downloadAsset(@Url String srcFileUrl);

    @GET
    Observable<ResponseBody> downloadResource(@Url String distFileUrl);

    @GET
    Observable<List<SkinBean>> getSkins(@Url String distFileUrl);

    @GET
    Observable<AdConfigBean> getAdConfig(@Url String url);

    @GET
    Observable<DiscoverBean> getDiscover(@Url String url);

    @GET
    Observable<StoryCover> getStoryCover(@Url String url);

    @GET
    Observable<BaseResponse<RefreshTemplateBean>> getRefreshTemplates(@Url String url, @Query("lastTimestamp") String lastTimestamp);

    /**
     * HEAD fetches only the status and headers, and Call<Void> discards any body; the request is
     * tagged with a UrlTimeOut of 2000.
     */
    @HEAD
    @UrlTimeOut(timeOut = 2000)
    Call<Void> requestUrl(@Url String url);

    @GET
    Call<AccessToken> getAccessToken(@Url String url, @Query("appid") String appid,
            @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type);

    /**
     * Although it is named get, this is a POST that sends its CommentBean as a Gson JSON body.
     */
    @POST
    Observable<BaseCommentBean> getSubjectInfo(@Url String url, @Body CommentBean commentBean);

    @GET
    Observable<ToolConfigBean> getToolConfig(@Url String toolSettingUrl);

    @POST
    Observable<BaseCommentBean> postUpvote(@Url String url, @Body PostBody postBody);

    @GET
    Observable<BaseResponse<ReferenceBean>> getReference(@Url String referenceUrl);

    @GET
    Observable<BaseResponse<BestWeekVoteBean>> getBestWeekVote(@Url String bestWeekVoteUrl);

    /**
     * The token goes unchanged into the Authorization header. The raw BaseResponse type leaves its
     * type parameter unset, so Gson has no payload type to convert into.
     */
    @PUT
    Observable<BaseResponse> voteTemplate(@Url String url, @Header("Authorization") String token, @Query("templateId") long templateId, @Query("weekId") String weekId);

    @GET
    Observable<ABConfigBean> getAbTestConfig(@Url String abConfigUrl);

    // 新手图片
    @GET
    Observable<BaseResponse<List<ImgInfo>>> getNewbiePicList(@Url String url, @Query("startGroup") int startGroup,
            @Query("endGroup") int endGroup, @Query("carrier") String carrier, @Query("mcc") String mcc);

    // 只读响应头（如服务器时间 Date）
    @GET
    Call<Void> get(@Url String url);

    // 云端存档
    @POST
    Call<ResponseBody> putUserData(@Url String url, @Body RequestBody body);
}
