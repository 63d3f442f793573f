/*
 * Starts the mediation SDK once per process from an app id and the app's display label. sInit
 * stays false if initialize throws, so a later call tries again.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTAdManagerHolderBid {
    /**
     * Set only after TTMediationAdSdk.initialize returns and never reset here, so later init calls
     * with a different app id are ignored.
     */
    public static boolean sInit;

    public static void init(final Context context, String appId) {
        if (context == null) {
            return;
        }
        doInit(context, appId);
    }

    public static void doInit(Context context, String appId) {
        if (!sInit) {
            TTMediationAdSdk.initialize(context, buildConfig(context, appId));
            sInit = true;
        }
    }

    public static void initUnitySdkBanner(Activity activity) {
        TTMediationAdSdk.initUnityForBanner(activity);
    }

    /**
     * The app name is the application label as loaded through the package manager; every other
     * option is fixed rather than taken from parameters.
     */
    public static TTAdConfig buildConfig(Context context, String app_id) {
        return new TTAdConfig.Builder()
                .appId(app_id)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .usePangleTextureView(true)//使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .setPangleTitleBarTheme(1)//落地页主题。
                .allowPangleShowNotify(true) //是否允许sdk展示通知栏提示
                .allowPangleShowPageWhenScreenLock(true)//是否在锁屏场景支持展示广告落地页
                .setPangleDirectDownloadNetworkType(4, 3, 1, 2, 5)//允许直接下载的网络状态集合
                .needPangleClearTaskReset()
                .build();
    }


}
