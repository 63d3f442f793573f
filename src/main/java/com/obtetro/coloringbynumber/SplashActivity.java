/*
 * Splash screen that waits until its anchor view is posted. It then goes on at once if the
 * phone-state permission is granted or this is not the first open, and otherwise shows a privacy
 * popup first. Every path that continues, including a refused permission, ends in message 140 on a
 * main-looper Handler. That handler cancels the remote-config loader and picks the next activity
 * from the first-session, special-user, channel and splash-ad flags. initViews also starts the
 * loader once, and initData fetches a reference id and refreshes special-user status from a stored
 * expiry time.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.ReferenceBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.config.ApiClient;
import app.config.ApiUrls;
import app.config.RemoteConfigLoader;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import app.popup.PrivacyPolicyPopup;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.NetworkUtils;
import app.util.PermissionUtils;
import app.util.RequestFactory;
import app.util.RxUtils;

public class SplashActivity extends BaseActivity {

    /**
     * Bound to the main looper so that navigation and finish run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull final Message msg) {
            super.handleMessage(msg);
            // Routing: a first session or a special user goes to TemplateActivity and clears the
            // first-session flag. Otherwise a restricted channel also goes there; otherwise the
            // splash-ad flag chooses SplashAdActivity, or else TemplateActivity.
            if (msg.what == 140) {
                if (splashTask != null) {
                    // Stops the remote-config loader's outstanding requests and drops it before
                    // leaving the screen.
                    splashTask.cancelRequests();
                    splashTask = null;
                }
                if (AppPrefs.isFirstSession(SplashActivity.this) || AppPrefs.isSpecialUser(SplashActivity.this)) {
                    AppPrefs.setFirstSession(SplashActivity.this, false);
                    navigateTo(TemplateActivity.class);
                } else {
                    if (ChannelUtils.isChannelRestricted(SplashActivity.this)) {
                        navigateTo(TemplateActivity.class);
                    } else {
                        if (AppPrefs.isShowSplashAd(SplashActivity.this)) {
                            navigateTo(SplashAdActivity.class);
                        } else {
                            navigateTo(TemplateActivity.class);
                        }
                    }
                }
            }
        }
    };
    /**
     * 隐私协议弹窗
     */
    public PrivacyPolicyPopup termsPopup;
    /**
     * 用户协议的弹窗挂载点
     */
    public View anchorView;
    /**
     * Created by startTask; cancelled and cleared when message 140 is handled.
     */
    public RemoteConfigLoader splashTask;
    /**
     * Guards startTask so the loader is created and started at most once per activity instance.
     */
    public boolean initialized;
    public Snackbar snackbar;


    /**
     * 获取防盗链 id
     */
    private void fetchReference() {//防盗链
        // On success the value goes into the static RequestFactory.referenceId and is persisted.
        // Errors are ignored, so any earlier value stays in place.
        ApiClient.getInstance().getReference(ApiUrls.REFERENCE)
                .compose(RxUtils.applyResponseSchedulers())
                .subscribe(new Observer<ReferenceBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ReferenceBean referenceBean) {
                        AppLog.logMessage("LY===", "防盗链=" + referenceBean.value);
                        RequestFactory.referenceId = referenceBean.value;
                        AppPrefs.setReference(RequestFactory.referenceId);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Clears the version-changed flag, then starts the remote-config loader; later calls return
     * early because initialized stays true.
     */
    private void startTask() {
        if (initialized) {
            return;
        }
        initialized = true;
        AppPrefs.setAppVersionChanged(this, false);
        splashTask = new RemoteConfigLoader(this);
        splashTask.start();
        EventUtils.setUserProperties(this, "Android_ID", AppUtils.getAndroidId(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_empty;
    }


    @Override
    public void initViews() {

        //获取用户同意协议和必要权限
        anchorView = findViewById(R.id.fl);
        // Posting runs the check after the view is attached, so the popup has an anchor to show
        // against.
        anchorView.post(() -> {
            //检查权限
            if (PermissionUtils.checkPhoneStatePermission(SplashActivity.this) || !AppPrefs.isFirstOpen(SplashActivity.this)) {
                EventUtils.setUserProperties(this, "IMEI", AppUtils.getImei(this));
                // The one-second delay gives the loader started below time to run before message
                // 140 cancels it.
                handler.sendEmptyMessageDelayed(140, 1000L);
            } else {
                //如果尚未通过权限申请 展示用户协议和隐私政策
                showTermsDialog();
            }
        });
        // Runs before the posted block, so the loader is already started when the permission check
        // or popup happens.
        startTask();

    }

    @Override
    public void initData() {
        // 获取防盗链 id
        if (AppUtils.hasActiveSubscription()) fetchReference();

        // The expiry is stored as epoch milliseconds in a string. A future time marks a special
        // user; a past one clears both the flag and the stored time. An empty value leaves the
        // flag as it was, and a non-numeric one makes Long.parseLong throw.
        String vipExpireDate = NetworkUtils.getExpireTime();
        //特殊用户权限
        if (!TextUtils.isEmpty(NetworkUtils.getExpireTime())) {
            long specialExpireDate = Long.parseLong(vipExpireDate);
            if (System.currentTimeMillis() < specialExpireDate) {
                //是特殊用户
                AppPrefs.setSpecialUser(this, true);
            } else {
                //过期清空
                AppPrefs.setSpecialUser(this, false);
                NetworkUtils.setExpireTime(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing pending messages keeps a delayed 140 from navigating after destroy; the other
        // senders check handler for null afterwards.
        if (handler != null) {
            // 清空所有消息
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The popup closes whatever the outcome. A grant logs terms_accept and the IMEI, a refusal
        // logs terms_refuse, and message 140 is sent either way so startup goes on.
        if (termsPopup != null) {
            termsPopup.dismiss();
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            if (userProperty != null) {
                EventUtils.trackEvent(AppUtils.getApplication(), "terms_accept", "open_count", userProperty.getApp_opened());
            }
            EventUtils.setUserProperties(this, "IMEI", AppUtils.getImei(this));
        } else if (userProperty != null) {
            EventUtils.trackEvent(AppUtils.getApplication(), "terms_refuse", "open_count", userProperty.getApp_opened());
        }
        if (handler != null) {
            handler.sendEmptyMessage(140);
        }
    }

    /**
     * Logs the popup impression, creates the popup and its listener only on the first call and
     * reuses them afterwards, then shows the popup at the anchor's origin.
     */
    private void showTermsDialog() {
        if (userProperty != null) {
            EventUtils.trackEvent(AppUtils.getApplication(), "permission_pop_show", "open_count", userProperty.getApp_opened());
        }
        if (termsPopup == null) {
            termsPopup = new PrivacyPolicyPopup(this);
            termsPopup.setListener(new PrivacyPolicyPopup.Listener() {
                @Override
                public void onReject() {
                    // Refusing the terms logs terms_refuse and closes the splash without
                    // navigating anywhere.
                    if (userProperty != null) {
                        EventUtils.trackEvent(AppUtils.getApplication(), "terms_refuse", "open_count", userProperty.getApp_opened());
                    }
                    if (termsPopup != null) {
                        termsPopup.dismiss();
                    }
                    finish();
                }

                @Override
                public void onAllow() {
                    // If the permission is already granted, startup goes on through message 140;
                    // otherwise the permission is requested with code 101 and
                    // onRequestPermissionsResult takes over.
                    if (PermissionUtils.checkPhoneStatePermission(SplashActivity.this)) {
                        if (termsPopup != null) {
                            termsPopup.dismiss();
                        }
                        if (userProperty != null) {
                            EventUtils.trackEvent(AppUtils.getApplication(), "terms_accept", "open_count", userProperty.getApp_opened());
                        }
                        EventUtils.setUserProperties(AppUtils.getApplication(), "IMEI", AppUtils.getImei(AppUtils.getApplication()));
                        if (handler != null) {
                            handler.sendEmptyMessage(140);
                        }
                    } else {
                        PermissionUtils.requestMissingPermissions(SplashActivity.this, 101);
                    }
                }
            });

        }
        termsPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onResume() {
        splashAllowed = true;
        super.onResume();
    }

    private void navigateTo(Class<? extends Activity> cls) {
        launchActivity(cls);
    }

    private void launchActivity(Class<? extends Activity> activityClass) {
        // Copies the launch intent's data and action so a link that opened the app reaches the
        // next screen. It then finishes this activity and sets the transition to no animation.
        Intent intent = new Intent(SplashActivity.this, activityClass);
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

}
