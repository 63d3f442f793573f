/*
 * Pulls app configuration from several remote JSON endpoints at startup and writes the results
 * into preferences and static settings that the rest of the app reads. start() must run first: it
 * sets prefs, seeds the time zone and country, then fires plain HTTP calls (kept in calls) and
 * RxJava requests (kept in disposables), all asynchronously. OkHttp callbacks run on background
 * threads and call the apply parsers directly, while Rx results arrive on the main thread. Most
 * A/B choosers pick a random group only while the stored value is still -1, so a user keeps the
 * same group across launches, and cancelRequests() aborts whatever is still pending.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.ABConfigBean;
import com.obtetro.coloringbynumber.database.AdConfigBean;
import com.obtetro.coloringbynumber.database.AdTest;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MickeyMouseActivityBean;
import com.obtetro.coloringbynumber.database.PromotionBean;
import com.obtetro.coloringbynumber.database.RemoteConfigureBean;
import com.obtetro.coloringbynumber.database.SocialConfig;
import com.obtetro.coloringbynumber.database.ToolConfigBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

import config.ApiConfig;
import io.reactivex.Observer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AbTestConfig;
import app.util.AdTestPrefs;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.GameConfig;
import app.util.HttpClient;
import app.util.NetworkUtils;
import app.util.PromotionPrefs;
import app.util.SettingsStore;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RemoteConfigLoader {
    /**
     * Every preference write in this class goes through this context.
     */
    public Context context;
    /**
     * Stays null until start() assigns it; the remote-config onNext writes through it, and start()
     * assigns it before that request is subscribed.
     */
    public SharedPreferences prefs;
    /**
     * Recreated on every start(), so cancelRequests() only reaches the calls issued by the latest
     * start.
     */
    public ArrayList<Call> calls;
    /**
     * Each Rx subscription adds itself in onSubscribe; clear() disposes them but leaves the
     * container usable for later subscriptions.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public RemoteConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * All five keys are read before any write, so a missing or mistyped key throws before anything
     * is stored, the previously saved values stay, and only the message is logged. The template
     * array is stored as its JSON text.
     */
    private void applyPalmistryConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            boolean visible = obj.getBoolean("is_active");
            int interval = obj.getInt("refresh_time");
            JSONArray tplArr = obj.getJSONArray("template");
            String faceUrl = obj.getString("faceClickUrl");
            String handUrl = obj.getString("handClickUrl");
            AppPrefs.setPalmistryPicShow(context, visible);
            AppPrefs.setPalmistryPicChangeTime(context, interval);
            AppPrefs.setPalmistryPicJson(context, tplArr.toString());
            AppPrefs.setPalmistryFaceClickUrl(context, faceUrl);
            AppPrefs.setPalmistryHandClickUrl(context, handUrl);
        } catch (Exception e) {
            AppLog.logMessage("RCFG==palmistry", e.getMessage());
        }
    }

    /**
     * Runs only for users flagged as new for the week card, and only while the stored type is -1,
     * so an assigned type is never replaced. A server weekCardType other than -1 is stored as is
     * and sends no event; -1 means choose locally: nextInt(100) gives 0 to 99, below 50 becomes 1
     * and 50 to 99 becomes 2, e.g. a roll of 73 stores 2 and sends the tracking event.
     */
    private void applyWeekCardConfig(ABConfigBean abBean) {
        if (!AppPrefs.isNewUserWeekCard(context)) {
            return;
        }
        if (AppPrefs.getWeekCardAbTest(context) == -1) {
            // On the random path this starting value is always overwritten by the roll.
            int cardType = (abBean.weekCardType != -1) ? abBean.weekCardType : 0;
            if (abBean.weekCardType == -1) {
                int dice = new Random().nextInt(100);
                if (dice < 50) {
                    cardType = 1;
                } else if (dice < 100) {
                    cardType = 2;
                }
                AppPrefs.setWeekCardAbTest(context, cardType);
                EventUtils.trackEvent(context, "abtest_week_card_type", "week_card_type", cardType);
            } else {
                AppPrefs.setWeekCardAbTest(context, cardType);
            }
        }
    }

    /**
     * On first open, or whenever the new-tool flag is unset, sets the flag, sends the abt_tool
     * event and reports the abt_tool_2 segment as a user property; both blocks lead to the same
     * end state.
     */
    private void applyAbTestToolSegment() {
        if (AppPrefs.isFirstOpen(AppUtils.getApplication())) {
            UserPropertyBean propertyBean = GreenDaoUtils.queryUserPropertyBean();
            AppPrefs.setNewToolVersion(true);
            EventUtils.trackEvent(AppUtils.getApplication(), "abt_tool", "abt_group", "abt_tool_2");
            // When the query returns null, only the flag and the event are recorded.
            if (propertyBean != null) {
                propertyBean.setAbt_segment("abt_tool_2");
                EventUtils.setUserProperties(AppUtils.getApplication(), "abt_segment", propertyBean.getAbt_segment());
            }
        }
        if (!AppPrefs.isNewToolVersion()) {
            UserPropertyBean propertyBean = GreenDaoUtils.queryUserPropertyBean();
            AppPrefs.setNewToolVersion(true);
            EventUtils.trackEvent(AppUtils.getApplication(), "abt_tool", "abt_group", "abt_tool_2");
            if (propertyBean != null) {
                propertyBean.setAbt_segment("abt_tool_2");
                EventUtils.setUserProperties(AppUtils.getApplication(), "abt_segment", propertyBean.getAbt_segment());
            }
        }
    }

    /**
     * Gives users flagged new-220 the default type 0 when no type is stored yet (-1); a stored
     * type is never overwritten.
     */
    private void initDefaultSettings() {
        if (AppPrefs.isNewUser220()) {
            if (AppPrefs.getNewUser220Type() == -1) {
                AppPrefs.setNewUser220Type(0);
            }
        }
    }

    /**
     * All four keys are read before any write, so a missing key stores nothing and is logged under
     * the template_reward_window tag. The three counts are saved on every response, before the
     * group check, so they follow the server even for users already in a group.
     */
    private void applyRewardConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int hintType = obj.getInt("awardType");
            int dailyHintCnt = obj.getInt("awardHintCount");
            int hintNum = obj.getInt("shareHintScheme");
            int hintCount = obj.getInt("shareHintObtainCount");
            AppPrefs.setAwardHintCount143(context, dailyHintCnt);
            AppPrefs.setShareHintScheme143(context, hintNum);
            AppPrefs.setShareHintObtainCount143(context, hintCount);
            // The hint type group is fixed once: after a value other than -1 is stored, later
            // responses only refresh the counts.
            if (AppPrefs.getAbTest143(context) != -1) {
                return;
            }
            if (hintType == -1) {// 走原来的逻辑
                // nextInt(100) gives 0 to 99, so 0 to 49 stores 1 and 50 to 99 stores 2; e.g. a
                // roll of 31 stores 1 and sends it with the event.
                int dice = new Random().nextInt(100);
                if (dice < 50) {
                    hintType = 1;
                } else if (dice < 100) {
                    hintType = 2;
                } else {
                    hintType = 0;
                }
                AppPrefs.setAbTest143(context, hintType);
                EventUtils.trackEvent(context, "abtest_reward_hint_type", "daily_hint_type", hintType);
            } else {// 采用服务器逻辑
                AppPrefs.setAbTest143(context, hintType);
            }
        } catch (Exception e) {
            AppLog.logMessage("RCFG==template_reward_window", e.getMessage());
        }
    }

    /**
     * A server value other than -1 overwrites the stored choice on every call and sends no event.
     * With -1 the random choice is made only while the stored value is still -1, e.g. a roll of 12
     * stores 0 and reports value 0.
     */
    private void applyRewardWindowConfig(ABConfigBean abBean) {
        if (abBean.reward_window == -1) {// 走原来的逻辑
            int cur = AppPrefs.getShowPopReward(context);
            if (cur == -1) {
                int dice = new Random().nextInt(100);
                if (dice < 50) {// A组 不弹今日激励窗
                    AppPrefs.setShowPopReward(context, 0);
                    EventUtils.trackEvent(context, "abt_reward_window", "value", 0);
                } else {// B组 弹今日激励窗
                    AppPrefs.setShowPopReward(context, 1);
                    EventUtils.trackEvent(context, "abt_reward_window", "value", 1);
                }
            }
        } else {
            AppPrefs.setShowPopReward(context, abBean.reward_window);
        }
    }

    /**
     * Only for the "sanxing" channel, compared case-insensitively; other channels make no request
     * and return null. The returned call is tracked in calls so cancelRequests() can abort it.
     */
    private Call fetchStoreReviewConfig() {
        String channel = ChannelUtils.getChannelName(context);
        if ("sanxing".equalsIgnoreCase(channel)) {
            Call call = HttpClient.createCall("http://cdn.example/paintbynumber/config/19011424091407.json");
            // A connection failure changes nothing, so the previously stored ad setting stays in
            // effect.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // An unsuccessful status returns without writing and without the
                        // store_review event, unlike a parse error below.
                        if (response == null || !response.isSuccessful()) {
                            return;
                        }
                        boolean jumpStore;
                        // body().string() reads the whole body, which can be consumed only once
                        // per response.
                        JSONObject obj = new JSONObject(response.body().string());
                        // A value of 0 sends the store_review event and stores false; any other
                        // number stores true.
                        jumpStore = obj.getInt("2_19011424091407") == 0;
                        if (jumpStore) {
                            EventUtils.trackEvent(context, "store_review", "store_id",
                                    ChannelUtils.getChannelName(context));
                            AppPrefs.setSanxingAdConfig(context, false);
                        } else {
                            AppPrefs.setSanxingAdConfig(context, true);
                        }
                    } catch (Exception e) {
                        // A body that is not JSON or lacks the key sends the event but leaves the
                        // stored setting as it was.
                        EventUtils.trackEvent(context, "store_review", "store_id",
                                ChannelUtils.getChannelName(context));
                    }
                }
            });
            return call;
        }
        return null;
    }

    /**
     * One A/B config feeds three independent choosers in a fixed order on the main thread. Errors
     * are ignored, so after a failed request all three keep their stored values and no random
     * group is assigned during this launch.
     */
    private void fetchAbTestConfig() {
        ApiClient.getInstance().getAbTestConfig("http://cdn.example/paintbynumber/abtest/AN_abtest.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ABConfigBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(ABConfigBean abBean) {
                applyWeekCardConfig(abBean);
                applyHintExpandConfig(abBean);
                applyRewardWindowConfig(abBean);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Runs only for the channel name compared on the next line. A value of 2 in the bean's channel
     * field sends the store_review event and clears the config flag; any other value sets it, and
     * a failed request leaves it untouched.
     */
    private void fetchHuaweiAdConfig() {
        if ("huawei".equalsIgnoreCase(ChannelUtils.getChannelName(context))) {
            ApiClient.getInstance().getAdConfig("http://cdn.example/paintbynumber/config/hlts_ad_config.json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AdConfigBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(AdConfigBean adConfig) {
                    if (adConfig.huawei == 2) {
                        EventUtils.trackEvent(context, "store_review", "store_id", ChannelUtils.getChannelName(context));
                        AppPrefs.setConfigFlag(context, false);
                    } else {
                        AppPrefs.setConfigFlag(context, true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * start() issues this only for users flagged new-143. A successful body goes straight to
     * applyRewardConfig on the OkHttp callback thread; failures and read errors are only logged.
     */
    private Call fetchDailyGift() {
        Call call = HttpClient.createCall("http://cdn.example/paintbynumber/abtest/daily_gift.json");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.logMessage("RCFG==", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        applyRewardConfig(response.body().string());
                    }
                } catch (Exception e) {
                    AppLog.logMessage("RCFG==", e.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * Makes no request and returns null.
     */
    private Call placeholderCallA() {
        return null;
    }

    /**
     * Makes no request and returns null.
     */
    private Call placeholderCallB() {
        return null;
    }

    /**
     * The status code is not checked here, so an error response body also goes to
     * applyPalmistryConfig, where a non-JSON or incomplete body fails parsing and nothing is
     * stored. Errors while reading the body are dropped without logging.
     */
    private Call fetchPalmistryConfig() {
        Call call = HttpClient.createCall("http://cdn.example/paintbynumber/palmistry.json");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    applyPalmistryConfig(response.body().string());
                } catch (Exception e) {
                }
            }
        });
        return call;
    }

    /**
     * A successful body goes to applyBaseConfig on the callback thread; network failures are
     * ignored and read or parse errors are logged.
     */
    private Call fetchConfigJson() {
        Call call = HttpClient.createCall("http://cdn.example/paintbynumber/cfg/config.json");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    if (response.isSuccessful()) {
                        applyBaseConfig(response.body().string());
                    }
                } catch (Exception e) {
                    AppLog.logMessage("RCFG==", e.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * Maps the remote config bean onto the user-property preferences opened in start() and onto
     * several static stores. Integer flags are compared with == 1, so 0 or any other value stores
     * false. Errors are only logged, leaving every setting as it was.
     */
    private void fetchRemoteConfig() {
        ApiClient.getInstance().getRemoteConfig("http://cdn.example/paintbynumber/abtest/remoteConfig.json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RemoteConfigureBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(RemoteConfigureBean config) {
                // Everything put on this editor is committed together at the apply() call below;
                // the stores called after it write on their own.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_paint_in_ad", config.show_interstitial_in_for_new_user == 1);
                editor.putBoolean("show_recommend_img", config.show_h5_recommend_new == 1);
                editor.putString("edit_red_packet_url", config.edit_redp_click_url);
                editor.putString("edit_red_packet_img_url", config.edit_redp_img_url);
                editor.putBoolean("show_gdt_splash", config.show_gdt_splash == 1);
                editor.putInt("edit_red_packet_show_time", config.edit_redp_show_time);
                editor.putBoolean("show_inmobi_ad", config.show_inmobi_splash == 1);
                editor.putBoolean("start_newbie_pic", config.startNewbiePic == 1);
                editor.putInt("brush_use_time", config.editToolBrushTime);
                // A negative server value skips the write, so the delay stored earlier stays in
                // effect rather than being replaced; e.g. 30 stores 30, while -1 keeps the old
                // value.
                if (config.show_tool_gift_delay >= 0) {// 工具赠送引导时间 -1不赠送,否则表示延迟时间
                    editor.putInt("show_tool_gift_delay", config.show_tool_gift_delay);
                }
                editor.putString("qq_group", config.qq_group);

                // Best Week
                if (config.bestWeekConfigV2 != null) {
                    // On weekends the window image is preloaded under a fixed name and the config
                    // is saved into the same editor batch; on other days the flags are reset in
                    // that batch instead. A null bestWeekConfigV2 leaves both untouched.
                    if (DateUtils.isWeekend()) {
                        if (!TextUtils.isEmpty(config.bestWeekConfigV2.best_week_window_img)) {
                            FileUtils.loadImage(config.bestWeekConfigV2.best_week_window_img, "bestWeekWindowImage");
                        }
                        AppPrefs.saveBestWeekConfig(config.bestWeekConfigV2, editor);
                    } else {
                        AppPrefs.resetBestWeekFlags(editor);
                    }
                }

                // Community
                if (!TextUtils.isEmpty(config.socialbonus_enter_1) && !TextUtils.isEmpty(config.socialbonus_enter_2)) {
                    editor.putString("socialbonus_enter_1", config.socialbonus_enter_1)
                            .putString("socialbonus_enter_2", config.socialbonus_enter_2);
                }

                MickeyMouseActivityBean mickeyBean = config.mickeyConfig;
                if (mickeyBean != null) {
                    NetworkUtils.saveMickeyConfig(mickeyBean);
                }

                PromotionBean promotionBean = config.promotionConfig;
                if (promotionBean != null) {
                    PromotionPrefs.savePromotion(context, promotionBean);
                }

                // SharedPreferences.apply() updates memory at once and writes to disk in the
                // background.
                editor.apply();
                AdTest adTest = config.adTest;
                if (adTest != null) {
                    AdTestPrefs.applyAdTest(context, adTest);
                }
                String skinIconUrl = config.skinIconUrl;
                if (!TextUtils.isEmpty(skinIconUrl)) {
                    AppPrefs.setSkinIconUrl(skinIconUrl);
                }
                ApiConfig.setPushDataIntervalTime(config.pushDataIntervalTime);
                // The default block background is chosen only the first time, after which the flag
                // is cleared so later remote values no longer change it.
                if (GameConfig.getFirstInitBlocBgkRes()) {
                    GameConfig.setFirstInitBlocBgkRes(false);
                    String defSelectedBlockBg;
                    // Codes 1 to 5 pick a colour; 0 and any unlisted code, e.g. 7, fall back to
                    // grayblock.
                    switch (config.defaultSelBlockBg) {
                        case 1:
                            defSelectedBlockBg = "blue";
                            break;
                        case 2:
                            defSelectedBlockBg = "gray";
                            break;
                        case 3:
                            defSelectedBlockBg = "pink";
                            break;
                        case 4:
                            defSelectedBlockBg = "green";
                            break;
                        case 5:
                            defSelectedBlockBg = "purple";
                            break;
                        case 0:
                        default:
                            defSelectedBlockBg = "grayblock";
                    }
                    GameConfig.setBlockResName(defSelectedBlockBg);
                }
                GameConfig.setShowLongPressToastColorNum(config.colorNum);
                GameConfig.setDownLoadDYOmTime(config.downLoadDYOmTime);
                GameConfig.setShowBonusFragment(config.showBonusFragment);
                GameConfig.setTips(config.tipsConfig);

                SocialConfig socialConfig = config.communityConfigV2;
                if (socialConfig != null) {
                    // resumeAllUser is forced to 1 before saving, whatever the server sent.
                    socialConfig.resumeAllUser = 1;
                    AbTestConfig.saveCommunityConfig(socialConfig);
                    // communityConfigV2 is the same object as socialConfig, so the null check
                    // above covers this read.
                    SettingsStore.setShowThemeAndStoryShareBtn(config.communityConfigV2.showStoryAndThemeShareBtn);
                }

                GameConfig.applyStoryPromotion(config.storyPromotionConfigV2);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.logMessage("RLOG===", "remoteConfig_error" + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Stores the four gift values and the mask entrance flag from the tool config address; errors
     * are ignored, so the stored values stay as they were.
     */
    private void fetchToolConfig() {
        ApiClient.getInstance().getToolConfig(ApiUrls.toolVersionUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ToolConfigBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ToolConfigBean value) {
                        //Gift Bonus
                        AppPrefs.saveEditGiftConfig(context,
                                value.gift_fix_count,
                                value.giftShowTime,
                                value.gift_index,
                                value.gift_count);
                        AppPrefs.setShowMaskActivity(value.maskEntrance);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * With server value -1 the group is chosen locally, only while the stored count is -1:
     * nextInt(100) falls into five 20-wide bands, 0 to 19 giving 0, 20 to 39 giving 1, up to 80 to
     * 99 giving 4, and both count and area get the band, e.g. a roll of 47 stores 2 and sends it
     * with the event.
     */
    private void applyHintExpandConfig(ABConfigBean abBean) {
        if (abBean.hint_expand == -1) {
            if (AppPrefs.getExpandClickAreaCount(context) == -1) {
                // Every roll from 0 to 99 lands in one of the bands below, which overwrite this
                // value.
                int abType = 4;
                int abTestDice = new Random().nextInt(100);
                if (abTestDice < 20) {
                    abType = 0;
                    AppPrefs.setExpandClickAreaCount(context, 0);
                    AppPrefs.setExpandClickArea(context, 0);
                } else if (abTestDice < 40) {
                    abType = 1;
                    AppPrefs.setExpandClickAreaCount(context, 1);
                    AppPrefs.setExpandClickArea(context, 1);
                } else if (abTestDice < 60) {
                    abType = 2;
                    AppPrefs.setExpandClickAreaCount(context, 2);
                    AppPrefs.setExpandClickArea(context, 2);
                } else if (abTestDice < 80) {
                    abType = 3;
                    AppPrefs.setExpandClickAreaCount(context, 3);
                    AppPrefs.setExpandClickArea(context, 3);
                } else if (abTestDice < 100) {
                    abType = 4;
                    AppPrefs.setExpandClickAreaCount(context, 4);
                    AppPrefs.setExpandClickArea(context, 4);
                } else {
                    abType = 0;
                }
                EventUtils.trackEvent(context, "abt_hint_expand", "value", abType);
            }
        } else {
            // Any other server value always replaces the area, but replaces the count only when
            // the count is unset (-1) or already equal, so a user holding a different count keeps
            // it while the area follows the server.
            if (AppPrefs.getExpandClickAreaCount(context) == -1 ||
                    AppPrefs.getExpandClickAreaCount(context) == abBean.hint_expand) {
                AppPrefs.setExpandClickAreaCount(context, abBean.hint_expand);
            }
            AppPrefs.setExpandClickArea(context, abBean.hint_expand);
        }
    }

    /**
     * Keys are read and stored one after another, so a missing key throws midway: settings written
     * before it stay updated, later ones keep their old values, and the error is logged. The two
     * flags arrive as strings, and Boolean.parseBoolean yields true only for "true" ignoring case.
     */
    private void applyBaseConfig(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject adConfig = obj.getJSONObject("adConfig");
            AppPrefs.setAdConfig(context, adConfig.toString());
            JSONObject bannerConfig = obj.getJSONObject("banner");
            AppPrefs.setBannerJson(context, bannerConfig.toString());
            boolean isShowSplashAd = Boolean.parseBoolean(obj.getString("isShowSplashAd"));
            AppPrefs.setShowSplashAd(context, isShowSplashAd);
            int progressHintDuration = obj.getInt("progressHintDuration");
            AppPrefs.setProgressHintDuration(context, progressHintDuration);
            boolean isStartPurchaseTest = Boolean.parseBoolean(obj.getString("isStartPurchaseTest"));
            if (isStartPurchaseTest) {
                if (obj.has("purchaseTest")) {
                    JSONArray purchaseTest = obj.getJSONArray("purchaseTest");
                    if (purchaseTest.length() > 0) {
                        // The purchase roll is stored once: nextInt(101) gives 0 to 100 and is
                        // reused on later launches.
                        int purchaseAgainst = AppPrefs.getRandomIndexPurchase(context);
                        if (purchaseAgainst == -1) {
                            purchaseAgainst = (new Random()).nextInt(101);
                            AppPrefs.setRandomIndex(context, purchaseAgainst);
                        }
                        // A roll of 50 or more selects purchaseTest[0]; below 50 selects the
                        // purchase711 array, e.g. a stored 37 uses purchase711 and 50 uses the
                        // first test entry.
                        int purchaseIdx = purchaseAgainst >= 50 ? 0 : 1;
                        if (purchaseIdx == 1) {
                            JSONArray purchase711 = obj.getJSONArray("purchase711");
                            AppPrefs.setPurchaseJson(context, purchase711.toString());
                        } else {
                            JSONArray purchase711 = purchaseTest.getJSONArray(purchaseIdx);
                            AppPrefs.setPurchaseJson(context, purchase711.toString());
                        }
                    } else {
                        JSONArray purchase711 = obj.getJSONArray("purchase711");
                        AppPrefs.setPurchaseJson(context, purchase711.toString());
                    }
                } else {
                    JSONArray purchase711 = obj.getJSONArray("purchase711");
                    AppPrefs.setPurchaseJson(context, purchase711.toString());
                }

            } else {
                // Resetting the roll to -1 means that if the purchase test is turned on again, a
                // fresh roll decides the group.
                AppPrefs.setRandomIndex(context, -1);
                // The purchaseNewTool array is used only when the user is both on the new tool
                // version and paid.
                if (AppPrefs.isNewToolVersion() && AppUtils.isPaidUser()) {
                    JSONArray purchaseNewTool = obj.getJSONArray("purchaseNewTool");
                    AppPrefs.setPurchaseJson(context, purchaseNewTool.toString());
                } else {
                    JSONArray purchase711 = obj.getJSONArray("purchase711");
                    AppPrefs.setPurchaseJson(context, purchase711.toString());
                }
            }
        } catch (Exception e) {
            AppLog.logMessage("RCFG==initBaseConfig", e.getMessage());
        }
    }

    /**
     * Aborts the tracked HTTP calls and disposes the Rx subscriptions; the null and size check
     * covers calls before start() has created the list.
     */
    public void cancelRequests() {
        if (calls != null && calls.size() > 0) {
            HttpClient.cancelCalls(calls.toArray(new Call[0]));
        }
        disposables.clear();
    }

    /**
     * Order matters: prefs is assigned before the remote-config request that writes through it,
     * and the new-tool flag is set synchronously before the config fetch whose parser checks it.
     * The time zone and country are stored only while empty, so the first values recorded stay.
     */
    public void start() {
        prefs = context.getSharedPreferences(AppPrefs.userProperty, Context.MODE_PRIVATE);
        AppLog.logError("initRemoteConfig");
        applyAbTestToolSegment();
        String appTimeZone = AppPrefs.getAppTimeZone(context);
        String appZone = AppPrefs.getAppZone(context);
        if (TextUtils.isEmpty(appTimeZone)) {
            String timeZone = TimeZone.getDefault().getID();
            AppPrefs.setAppTimeZone(context, timeZone);
        }
        if (TextUtils.isEmpty(appZone)) {
            String countryCode = AppUtils.getCountryCode(context);
            AppPrefs.setAppZone(context, countryCode);
        }
        // A fresh list each time, so calls from an earlier start can no longer be cancelled
        // through cancelRequests().
        this.calls = new ArrayList<>();
        calls.add(fetchConfigJson());
        calls.add(placeholderCallB());
        calls.add(placeholderCallA());
        calls.add(fetchStoreReviewConfig());
        calls.add(fetchPalmistryConfig());
        if (AppPrefs.isNewUser143(context)) {
            calls.add(fetchDailyGift());
        }

        // The Rx requests below are not added to calls; cancelRequests() reaches them through
        // disposables.
        fetchHuaweiAdConfig();
        initDefaultSettings();
        fetchAbTestConfig();
        fetchRemoteConfig();
        fetchToolConfig();
    }

}
