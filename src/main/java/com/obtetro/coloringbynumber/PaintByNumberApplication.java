/*
 * Starts up the main app process. onCreate stops early in any other process. Otherwise it brings
 * up ads, routing, key-value storage, analytics and the database, seeds first-install records when
 * the database reports none, and logs an open event with counters. Later steps depend on earlier
 * ones: GreenDaoUtils.init must come before checkExist and the user-property queries, and the
 * analytics distinct id is read before Bugly starts so that crash reports carry it. Adjust starts
 * five seconds later and then installs AdjustLifecycleCallbacks to forward resume and pause, while
 * a ComponentCallbacks2 passes memory pressure on to Glide.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.priletec.ads.AdController;
import com.priletec.analytics.Analytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import launch.LaunchTasks;

import sdk.SdkCallback;
import sdk.SdkConfig;
import sdk.SdkManager;

import stats.InstallStats;

import app.util.AdTestPrefs;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.DateUtils;
import app.util.GameConfig;
import app.util.RouteUtils;

public class PaintByNumberApplication extends Application {

    /**
     * Set at the start of onCreate, before the process check, so getInstance returns this object
     * in secondary processes too; it is null until onCreate runs.
     */
    public static PaintByNumberApplication instance;

    public static PaintByNumberApplication getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for the given pid and returns its name. It returns null when the
     * activity service or its process list is missing or no entry matches, and onCreate treats
     * null as not being the main process.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                if (proInfo.pid == pid) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // once startup code runs on platforms without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String processName = getProcessName(this, Process.myPid());
        // Only the process whose name equals the package name goes on; any other name, or a null
        // lookup, returns here with only instance set.
        if (!getPackageName().equalsIgnoreCase(processName)) {
            return;
        }
        AdController.instance().initMediation(this);
        DouYinOpenApiFactory.init(new DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));
        RouteUtils.init(this);

        MMKV.initialize(this);
        initAdConfig();
        DimensionConstants.init(this);
        // Day-only format, used below to tell whether the recorded usage date is today;
        // formatter20 stamps first_open and last_use down to the second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat formatter20 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        initThinkingData2();
        GreenDaoUtils.init(this);
        // No stored data means a first launch. This block records the install time, sends
        // first-open analytics and sets the new-user flags. It also seeds a fresh user-property
        // row and an app-info row that starts with 3 edit hints, 1 wand and 1 brush.
        if (!GreenDaoUtils.checkExist()) {
            InstallStats.setFirstOpenTime(System.currentTimeMillis());
            EventUtils.trackEvent(this, "first_open_app", "store", ChannelUtils.getChannelName(this));
            EventUtils.setUserProperties(this, "first_open", formatter20.format(System.currentTimeMillis()));
            EventUtils.setUserProperties(this, "install_store", ChannelUtils.getChannelName(this));
            EventUtils.setUserProperties(this, "install_version", "1.0.2");
            AppPrefs.setFirstPaint(this, true);
            AppPrefs.setIsNewUser143(this, true);
            GameConfig.setNewUserForNewPicInterface(true);
            AppPrefs.setNewUserWeekCard(this, true);
            AppPrefs.setInstallDate143(this, DateUtils.formatDate(System.currentTimeMillis()));
            GreenDaoUtils.insertUserPropertyInfo(new UserPropertyBean());
            PainByNumberInfoBean painByNumberInfoBean = new PainByNumberInfoBean();
            painByNumberInfoBean.setUserType(300);
            painByNumberInfoBean.setEditHintCount(3);
            painByNumberInfoBean.setToolWandCount(1);
            painByNumberInfoBean.setToolBrushCount(1);
            GreenDaoUtils.insertAppInfoBean(painByNumberInfoBean);
            AppPrefs.setFirstOpen(this, true);
            AppPrefs.setNewUser220(true);
            AdTestPrefs.setNewUser(this, true);
        }
        // 记录用户第一次打开应用的时间
        if (GameConfig.getInstallMillis() == 0) {
            GameConfig.setInstallMillis(System.currentTimeMillis());
        }
        // Adds one to app_opened on the queried user-property bean; the open_count property below
        // reads the count back through a new query.
        GreenDaoUtils.queryUserPropertyBean().setApp_opened(GreenDaoUtils.queryUserPropertyBean().getApp_opened() + 1);
        EventUtils.trackEvent(this, "open_app", "store", ChannelUtils.getChannelName(this));
        EventUtils.setUserProperties(this, "last_use", formatter20.format(System.currentTimeMillis()));
        EventUtils.setUserProperties(this, "open_count", GreenDaoUtils.queryUserPropertyBean().getApp_opened());
        EventUtils.setUserProperties(this, "current_store", ChannelUtils.getChannelName(this));
        EventUtils.setUserProperties(this, "current_version", "1.0.2");
        LaunchTasks.run(this);

        // A zero record date means none is stored, so the current time is saved. Otherwise the two
        // days are compared as yyyy-MM-dd strings: a record from 23:50 the day before formats to a
        // different day than now, so today's usage time resets to 0.
        if (AppPrefs.getUserRecordTimeDate(this) == 0) {
            AppPrefs.setUserRecordTimeDate(this, System.currentTimeMillis());
        } else {
            if (!simpleDateFormat.format(AppPrefs.getUserRecordTimeDate(this)).equalsIgnoreCase(simpleDateFormat.format(System.currentTimeMillis()))) {
                //时间戳不相同 清空今日使用时长
                AppPrefs.setUserUseTime(this, 0);
            }
        }

        // The user id is rewritten from the Android ID on every main-process start.
        AppPrefs.setUserId(this, AppUtils.getAndroidId(this));

        //内存优化监听。
        registerComponentCallbacks(new ComponentCallbacks2() {
            // Hands each trim level to Glide so it can shrink its memory caches as pressure rises.
            public void onTrimMemory(int level) {
                GlideApp.get(PaintByNumberApplication.this).onTrimMemory(level);
            }

            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                // On a low-memory signal, Glide frees what it holds in memory.
                GlideApp.get(PaintByNumberApplication.this).onLowMemory();
            }

        });
        //5秒后初始化adjust
        final PaintByNumberApplication self = this;
        // The Handler binds to the looper of the thread running onCreate, the main thread, so
        // initAdjust runs there after the delay.
        new Handler().postDelayed(self::initAdjust, 5000);
        // This local shadows the static instance field; its distinct id is passed to initBugly so
        // crash reports carry the same id as analytics.
        ThinkingAnalyticsSDK instance = ThinkingAnalyticsSDK.sharedInstance(this, "YOUR_THINKINGDATA_APP_ID");
        String distinctId = instance.getDistinctId();
        initBugly(distinctId);
        EventUtils.setUserProperties(this, "paintly_user", "paintly_pro");
        SkinHelper.getInstance().init(this);
        EventUtils.setUserProperties(this, "user_skin", AppPrefs.getSkinName());
    }

    /**
     * Builds the SDK config with debug off and registers a callback whose onResult returns false
     * for every code and message.
     */
    private void initAdConfig() {
        SdkConfig config = SdkConfig.builder()
                .setMode(0)
                .setDebug(false)
                .build();

        SdkManager.init(new SdkCallback(config) {
            @Override
            public boolean onResult(int code, @Nullable String message) {
                return false;
            }
        });
    }

    /**
     * Configures Adjust for production. The default tracker comes from getChannel when that is
     * non-empty, OAID and IMEI reading are enabled, and attribution updates are copied into
     * analytics. Adjust.onCreate runs before the lifecycle callbacks are registered, so forwarded
     * resume and pause calls reach a started SDK.
     */
    private void initAdjust() {
        AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setAppSecret(1, 0, 0, 0, 0);

        String tracker = getChannel();
        if (!TextUtils.isEmpty(tracker)) {
            adjustConfig.setDefaultTracker(tracker);
        }

        AdjustOaid.readOaid(this);
        AdjustImei.readImei();

        // Each attribution change overwrites the channel and campaign user properties with the
        // network and the tracker name.
        adjustConfig.setOnAttributionChangedListener(attribution -> {
            String network = attribution.network;
            String campaign = attribution.trackerName;
            EventUtils.setUserProperties(this, "channel", network);
            EventUtils.setUserProperties(this, "campaign", campaign);

        });

        Adjust.onCreate(adjustConfig);
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void initThinkingData2() {
        Analytics.instance().initThinkingData(this, "YOUR_THINKINGDATA_APP_ID");
    }

    /**
     * 初始换bugly
     */
    private void initBugly(String distinctId) {
        // Tags crash reports with the store channel, version and package, then binds them to the
        // analytics distinct id.
        AppLog.logMessage("CJY==bugly", distinctId);
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(this);
        userStrategy.setAppChannel(ChannelUtils.getChannelName(this));
        userStrategy.setAppVersion("1.0.2");
        userStrategy.setAppPackageName(this.getPackageName());
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, userStrategy);
        CrashReport.setUserId(distinctId);
    }

    /**
     * Maps the store channel name, ignoring case, to a fixed tracker token. Any other name, or a
     * null one, gives null, and initAdjust then leaves the default tracker unset.
     */
    private String getChannel() {
        String channelName = ChannelUtils.getChannelName(this);
        if ("oppo".equalsIgnoreCase(channelName)) {
            return "ydfbgb5";
        } else if ("huawei".equalsIgnoreCase(channelName)) {
            return "c06wlqe";
        } else if ("xiaomi".equalsIgnoreCase(channelName)) {
            return "nd3cwpz";
        } else if ("vivo".equalsIgnoreCase(channelName)) {
            return "ux1a1i5";
        } else if ("yingyongbao".equalsIgnoreCase(channelName)) {//应用宝
            return "bi1tj8c";
        } else if ("baidu".equalsIgnoreCase(channelName)) {
            return "r9avbu0";
        } else if ("sanliuling".equalsIgnoreCase(channelName)) {
            return "ky73lnw";
        } else if ("qudao-4399".equalsIgnoreCase(channelName)) {
            return "w11dcno";
        } else if ("qudao-233".equalsIgnoreCase(channelName)) {
            return "itvmy6e";
        } else if ("sanxing".equalsIgnoreCase(channelName)) {
            return "gxgab1r";
        } else if ("taptap".equalsIgnoreCase(channelName)) {
            return "tz83l4o";
        } else if ("jd".equalsIgnoreCase(channelName)) {
            return "a3fa4bo";
        } else {
            return null;
        }
    }

    /**
     * Forwards activity resume and pause to Adjust for session tracking; the other callbacks are
     * empty.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Records the resumed activity's class name as the source tag before Adjust sees the
            // resume.
            AppUtils.setSourceTag(activity.getLocalClassName());
            Adjust.onResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

}
