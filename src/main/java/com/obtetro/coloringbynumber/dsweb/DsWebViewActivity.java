/*
 * Hosts an activity web page in a DWebView and links it to native code. Through WebBridge, the
 * page reports its progress state, asks for a share popup, opens other apps or screens, or closes
 * the activity. onCreate builds the page URL from a device identifier and the stored share flag.
 * It keeps navigation to the page's own host inside the WebView and sends other links to external
 * apps. The kouzhao_activity_state property on userProperty is the shared state: onCreate may set
 * it to 100, a successful share sets 101 and clears the stored flag, and the page overwrites it
 * with each number it sends to recordEvent.
 */
package com.obtetro.coloringbynumber.dsweb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import app.popup.SharePopupWindow;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;

import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.meldevio.WeChatUtil;

import wendu.dsbridge.OnReturnValue;

import listener.ShareActionListener;

import wendu.dsbridge.DWebView;

public class DsWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra read into from in onCreate; every analytics event this activity sends is tagged
     * with it.
     */
    public static final String FROM_KEY = "from";
    public static final String BANNER_KEY = "banner";
    public static final String THEME_KEY = "theme";
    public static final String ACTIVE_BUTTON_KEY = "activeButton";
    public DWebView webView;
    public ProgressBar progressBar;
    public String from;
    /**
     * Loaded once in onCreate from GreenDaoUtils; holds the state that is mirrored to analytics
     * user properties.
     */
    public UserPropertyBean userProperty;
    public SharePopupWindow sharePopup;
    /**
     * Dimming overlay shown behind the share popup; tapping it or dismissing the popup hides it
     * again.
     */
    public View maskView;
    public RelativeLayout rootLayout;

    public static void start(Context context, String from){
        Intent intent = new Intent(context, DsWebViewActivity.class);
        intent.putExtra(FROM_KEY, from);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides both the status bar and the navigation bar before the layout is inflated.
        updateSystemUiVisibility(false, false);
       setContentView(R.layout.activity_ds_web);
        maskView = findViewById(R.id.pop_mask);
        rootLayout = findViewById(R.id.root);
        progressBar = findViewById(R.id.web_progress);
        // The stored share flag drives both the initial property value and the status query
        // parameter of the page URL.
        int shareMaskActivity = AppPrefs.getShareMaskActivity();

        from = getIntent().getStringExtra(FROM_KEY);
        EventUtils.trackEvent(this, "kouzhao_enter", "from", from);

        userProperty = GreenDaoUtils.queryUserPropertyBean();
        // A flag value of 1 sets the property to 100 and reports it; any other value leaves the
        // stored property as loaded.
        if (shareMaskActivity == 1) {
            userProperty.setKouzhao_activity_state(100);
            EventUtils.setUserProperties(this, "kouzhao_activity_state", userProperty.getKouzhao_activity_state());
        }

        // When getImei returns null or an empty string, the ANDROID_ID setting value is used
        // instead as the userId query parameter.
        String imei = AppUtils.getImei(this);
        if ((imei == null) || imei.isEmpty()) {
            imei = android.provider.Settings.System.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        // Example: an identifier of abc with flag 1 gives the query userId=abc&status=1.
        String url = "http://activity.example/?userId=" + imei + "&status=" + shareMaskActivity;
        AppLog.logError(url);
        // Captured once so shouldOverrideUrlLoading can compare every navigation against the host
        // of this first page.
        final String pageHost = Uri.parse(url).getHost();
        webView = findViewById(R.id.ds_web_view);
        // Registered under the default null namespace, so the page calls these methods by their
        // bare names.
        webView.addJavascriptObject(new WebBridge(), null);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // The progress bar is visible from each page start until that page finishes.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Always returns true, so the WebView never navigates on its own. A same-host
                // link, compared case-insensitively, is loaded explicitly. Everything else,
                // including every link when pageHost is null, goes to an ACTION_VIEW intent, and
                // if no app handles it the link is only logged.
                Uri target = Uri.parse(s);
                if (pageHost != null && pageHost.equalsIgnoreCase(target.getHost())) {
                    webView.loadUrl(s);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        AppLog.logError("no activity for " + s);
                    }
                }
                return true;
            }
        });

        // Acts only while the popup is showing; the dismiss listener set in showSharePopup also
        // hides the mask.
        maskView.setOnClickListener(view -> {
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
                maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a system UI flag set: the layout flags always, plus immersive sticky from KitKat on,
     * then FULLSCREEN when isShowStatus is false and HIDE_NAVIGATION when isShowBtn is false.
     * Example: (false, false) on KitKat or later sets all seven flags. The result replaces any
     * flags already on the decor view.
     */
    public void updateSystemUiVisibility(boolean isShowStatus, boolean isShowBtn) {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (!isShowStatus) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (!isShowBtn) {
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * Calls the page's JavaScript handler shareFinishCallback with no arguments; it is invoked
     * only after a successful share, and the returned value is ignored.
     */
    public void registerShareFinishCallback(){
        webView.callHandler("shareFinishCallback",
                new OnReturnValue<Object>() {
                    @Override
                    public void onValue(Object stringBooleanMap) {


                    }
                });
    }

    /**
     * Touches views, so it must run on the UI thread; share2Wx posts it there. The popup is
     * created once and reused, but its listener is replaced on every call.
     */
    public void showSharePopup(){
        if(sharePopup == null) {
            sharePopup = new SharePopupWindow(DsWebViewActivity.this);
        }
        sharePopup.setShareActionListener(new ShareActionListener() {
            @Override
            public void onShareToFriends() {
                // Both share targets use the same poster and differ only in the first integer
                // passed to shareImage. On success they record the same analytics, set the
                // property to 101, dismiss the popup, clear the stored flag and notify the page.
                Bitmap poster = BitmapFactory.decodeResource(getResources(), R.drawable.mask_poster);
                WeChatUtil.shareImage(DsWebViewActivity.this, 1, "paint", poster, 150, success -> {
                    if (success) {
                        EventUtils.trackEvent(DsWebViewActivity.this, "kouzhao_share", "from", from);
                        userProperty.setKouzhao_activity_state(101);
                        EventUtils.setUserProperties(DsWebViewActivity.this, "kouzhao_activity_state", userProperty.getKouzhao_activity_state());
                        if (sharePopup != null) {
                            sharePopup.dismiss();
                        }
                        // With the flag cleared, the next onCreate sends status=0 and does not
                        // reset the property to 100.
                        AppPrefs.setShareMaskActivity(0);
                        registerShareFinishCallback();
                    } else {
                        // On failure the popup is left open, so the user can pick a target again.
                        AppUtils.showShortToast("分享失败");
                    }
                });
            }

            @Override
            public void onShareToMoments() {
                Bitmap poster = BitmapFactory.decodeResource(getResources(), R.drawable.mask_poster);
                WeChatUtil.shareImage(DsWebViewActivity.this, 4, "paint", poster, 150, success -> {
                    if (success) {
                        EventUtils.trackEvent(DsWebViewActivity.this, "kouzhao_share", "from", from);
                        userProperty.setKouzhao_activity_state(101);
                        EventUtils.setUserProperties(DsWebViewActivity.this, "kouzhao_activity_state", userProperty.getKouzhao_activity_state());
                        if (sharePopup != null) {
                            sharePopup.dismiss();
                        }
                        AppPrefs.setShareMaskActivity(0);
                        registerShareFinishCallback();
                    } else {
                        AppUtils.showShortToast("分享失败");
                    }
                });
            }
        });

        if(maskView != null){
            maskView.setVisibility(View.VISIBLE);
        }

        sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM,0,0);

        // Dismissal by any route, whether a mask tap, a share success or the popup itself, hides
        // the mask.
        sharePopup.setOnDismissListener(() -> {
            if(maskView != null){
                maskView.setVisibility(View.GONE);
            }
        });
    }

    // Methods callable from the page's JavaScript
    public class WebBridge {

        /**
         * Receives a numeric state from the page. A submit event fires only when the state moves
         * to 200 or 202 from a different stored value, so repeated reports of the same state are
         * counted once. The new state is then stored and reported as a user property. Example:
         * stored 101 and page sends 200, so kouzhao_submit_1 is tracked and the property becomes
         * 200.
         */
        @JavascriptInterface
        public void recordEvent(Object msg){
            int webState = (int) msg;
            AppLog.logError("webState==" + webState);
            AppLog.logError("userState==" + userProperty.getKouzhao_activity_state());

            if (webState == 200 && userProperty.getKouzhao_activity_state() != 200) {
                EventUtils.trackEvent(DsWebViewActivity.this, "kouzhao_submit_1", "from", from);
            } else if (webState == 202 && userProperty.getKouzhao_activity_state() != 202) {
                EventUtils.trackEvent(DsWebViewActivity.this, "kouzhao_submit_2", "from", from);
            }

            if (userProperty != null) {
                userProperty.setKouzhao_activity_state(webState);
                EventUtils.setUserProperties(DsWebViewActivity.this, "kouzhao_activity_state", userProperty.getKouzhao_activity_state());
            }
        }

        @JavascriptInterface
        public void share2Wx(Object msg){
            // JavaScript interface methods run on a WebView background thread, so the popup is
            // posted to the UI thread.
            runOnUiThread(() -> showSharePopup());
        }

        @JavascriptInterface
        public void showDouyin(Object msg){
            // Delegates to AppUtils.openUrlOrApp with a package name and a link, using the
            // application context rather than this activity.
            AppUtils.openUrlOrApp(AppUtils.getApplication(), "com.ss.android.ugc.aweme", "https://v.douyin.com/ChWAGM/");
        }

        @JavascriptInterface
        public void backNativeApp(Object msg){
            // Closes this activity and returns to the screen that started it.
            finish();
        }

        @JavascriptInterface
        public void enterTopicForEpidemic(Object msg){
            // Opens ThemeActivity with a topic JSON address.
            ThemeActivity.start(DsWebViewActivity.this, "http://cdn.example/team/tusezhanyi/topic_tusezhanyi.json");
        }
    }
}
