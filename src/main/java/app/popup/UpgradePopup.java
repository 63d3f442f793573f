/*
 * Full-screen upgrade prompt built from an UpgradeConfig; the constructor binds title, text and
 * version and decides whether the prompt can be cancelled. showUpgrade must run first, since it
 * supplies the activity that confirm needs. Confirm tries a forced store, then the current store
 * when the config asks for one. Otherwise it downloads the APK into the version cache directory
 * and installs it, relabelling the button with progress.
 */
package app.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.jsonBean.UpgradeConfig;

import java.io.File;
import java.util.Locale;

import download.Downloader;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.ChannelUtils;

public class UpgradePopup extends PopupWindow implements View.OnClickListener {
    public Activity activity;
    public TextView confirmButton;
    public TextView cancelButton;
    public TextView titleText;
    public TextView contentText;
    public TextView versionText;
    public String apkUrl;
    public boolean openInStore;
    public boolean forceOpenShop;
    public String shopPackage;
    /**
     * downloading blocks a second download while one runs; downloaded lets a later confirm install
     * the saved file directly.
     */
    public boolean downloading;
    public boolean downloaded;
    public Handler handler = new Handler(Looper.getMainLooper());

    public UpgradePopup(Context context, UpgradeConfig config) {
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_upgrade, null);
        confirmButton = mMenuView.findViewById(R.id.upgrade_confirm);
        cancelButton = mMenuView.findViewById(R.id.upgrade_cancel);
        titleText = mMenuView.findViewById(R.id.upgrade_title_tv);
        contentText = mMenuView.findViewById(R.id.upgrade_content_tv);
        versionText = mMenuView.findViewById(R.id.upgrade_version_tv);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);

        bindConfig(config);
    }

    /**
     * The activity is stored before showing, so onConfirm works even if the show call throws; such
     * failures are only logged.
     */
    public void showUpgrade(Activity activity) {
        try {
            this.activity = activity;
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            AppLog.logMessage("DEV==upgrade show", e.getMessage());
        }
    }

    private void bindConfig(UpgradeConfig config) {
        // Only the major part is compared with the fixed 1.0.2: apkver 2.0.0 gives 2 > 1 and hides
        // cancel, while 1.9.0 keeps it. A non-numeric major part throws NumberFormatException from
        // the constructor.
        String[] oldVersion = "1.0.2".split("\\.");
        String[] newVersion = config.apkver.split("\\.");
        // 主版本需要更新
        if (Integer.parseInt(newVersion[0]) > Integer.parseInt(oldVersion[0])) {
            cancelButton.setVisibility(View.GONE);
        }
        titleText.setText(config.title);
        contentText.setText(config.content);
        versionText.setText(config.apkver);
        apkUrl = config.apkurl;
        // 0 直接升级，1应用商店
        openInStore = config.apkaddr == 1;
        forceOpenShop = config.needForceOpenShop;
        shopPackage = config.upgradeShop;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upgrade_confirm: {
                onConfirm();
                break;
            }
            case R.id.upgrade_cancel: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The order is forced store, then current store, then download, and each earlier branch
     * dismisses and returns. Without a stored activity a tap does nothing.
     */
    private void onConfirm() {
        if (activity == null) return;
        if (forceOpenShop) {
            String targetShopPackage = ChannelUtils.getFirstInstalledPackage(activity, shopPackage);
            AppUtils.openMarket(activity, targetShopPackage);
            dismiss();
            return;
        }
        if (openInStore && openShopIfAvailable()) {
            dismiss();
            return;
        }

        if (downloading) {
            AppUtils.showShortToast("下载中...");
            return;
        }

        // Without the permission it requests it with code 999 and returns, so the user must tap
        // confirm again after granting it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 999);
            return;
        }

        final String cacheDir = AppUtils.getVersionPathDir(activity);
        final String fileName = cacheDir + "base.apk";
        if (downloaded) {
            AppUtils.installApk(activity, fileName);
            return;
        }

        // A leftover file from an earlier attempt is removed so the download starts fresh.
        File apk = new File(fileName);
        if (apk.exists()) {
            apk.delete();
        }
        downloading = true;
        // UI work in these callbacks goes through the main-looper handler, which keeps button
        // updates and the install on the main thread.
        Downloader.download(apkUrl, fileName, new Downloader.DownloadCallback() {
            @Override
            public void onStart() {
                handler.post(() -> confirmButton.setText("下载中"));
            }

            @Override
            public void onSize(long size) {

            }

            @Override
            public void onProgress(int percent) {
                handler.post(() -> confirmButton.setText(String.format(Locale.CHINA, "%d%%", percent)));
            }

            @Override
            public void onSuccess() {
                // downloaded is set before the install is posted, so a later tap installs again
                // without downloading.
                downloaded = true;
                handler.post(() -> confirmButton.setText("安装"));
                downloading = false;
                handler.post(() -> AppUtils.installApk(activity, fileName));
            }

            @Override
            public void onFailed() {
                // Clearing downloading lets the next tap start over, which first deletes the
                // partial file.
                downloading = false;
                handler.post(() -> confirmButton.setText("下载失败。请重试"));
            }
        });
    }

    /**
     * Returns false when no current store package is found, so onConfirm falls back to
     * downloading.
     */
    private boolean openShopIfAvailable() {
        String shopPackage = ChannelUtils.getCurrentStorePackage(activity);
        if (TextUtils.isEmpty(shopPackage)) {
            return false;
        }
        AppUtils.openMarket(activity, shopPackage);
        return true;
    }
}
