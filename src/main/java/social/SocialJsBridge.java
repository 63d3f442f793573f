/*
 * Receives calls from the community page's script and sends values back through the same DWebView.
 * invokeUnitySync parses a JSON action and either records an exit event, opens a painting for a
 * module id, or starts login with a decoded router. A busy flag drops further actions while a
 * painting lookup is in progress. The fragment owns the bridge and calls resetBusy, sendOpenType
 * and loadUrl on it.
 */
package social;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.social.SocialBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.net.URLDecoder;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import wendu.dsbridge.CompletionHandler;

import app.util.AppLog;
import app.util.AppUtils;

import config.ApiConfig;

import wendu.dsbridge.DWebView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

public class SocialJsBridge {
    private DWebView webView;
    private Activity activity;
    private SocialFragment fragment;
    /**
     * Set when doPaint starts and cleared by onNext, or after a fallback to openTheme by the
     * fragment through resetBusy; while true, every invokeUnitySync call is ignored.
     */
    private boolean busy;
    private Gson gson = new Gson();


    public SocialJsBridge(DWebView webView, Activity activity, SocialFragment fragment) {
        this.webView = webView;
        this.activity = activity;
        this.fragment = fragment;
    }

    private void logSocial(Object o) {
        AppLog.logMessage("XYZ==social", o);
    }

    public void resetBusy() {
        busy = false;
    }

    /**
     * Maps 0 to 1 before both the UserVisit event and the invokeJs page handler, so the fragment's
     * default value of 0 reaches the page as 1.
     */
    public void sendOpenType(int openType) {
        if (webView != null) {
            AppLog.logMessage("XYZ==social", openType);
            if (openType == 0) {
                openType = 1;
            }
            EventUtils.trackEvent(activity, "UserVisit", "social_open_type", openType);
            webView.callHandler("invokeJs", new Object[]{openType});
        }
    }

    /**
     * Asks the page's loadUrl handler to navigate instead of loading the URL into the WebView
     * directly.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.callHandler("loadUrl", new Object[]{url});
        }
    }


    @JavascriptInterface
    public void invokeUnityAsync(Object arg, CompletionHandler<String> handler) {
        handler.complete(arg.toString());
    }

    @JavascriptInterface
    public void invokeUnitySync(Object arg) {
        logSocial("invokeUnitySync==" + arg);
        if (busy) {
            return;
        }
        try {
            SocialBean bean = gson.fromJson(arg.toString(), SocialBean.class);
            String action = bean.getAction();
            SocialBean.DataBean data = bean.getData();
            if (activity != null) {
                if ("backGame".equalsIgnoreCase(action)) {
                    EventUtils.trackEvent(activity, "CommunityOut");
                } else if ("doPaint".equalsIgnoreCase(action)) {
                    final String moduleId = data.getModule_id();
                    busy = true;
                    // Looks up the local template on an io thread and opens the painting on the
                    // main thread. On error, busy stays set and the fragment's openTheme searches
                    // online themes and stories for the module.
                    Observable.just(moduleId)
                            .map(GreenDaoUtils::queryTemplate)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ImgInfo>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ImgInfo imgInfo) {
                                    EventUtils.trackCommunityDoPaint(activity, imgInfo);
                                    AppUtils.openToolPathWithSocial(activity, imgInfo, "normal");
                                    busy = false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (fragment != null) {
                                        fragment.openTheme(moduleId);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else if ("userLogin".equalsIgnoreCase(action)) {
                    EventUtils.trackEvent(activity, "CommunityLogin", "user", ApiConfig.getCid());
                    // The router arrives URL-encoded and is decoded as UTF-8 before LogInActivity
                    // is started with it.
                    String router = URLDecoder.decode(data.getRouter(), "UTF-8");
                    LogInActivity.start(activity, true, router, 5);
                }
            }
        } catch (Exception e) {

        }
    }


    @JavascriptInterface
    public void joinQQGroup(Object arg) {
        logSocial("joinQQGroup==" + arg);
        if (activity != null) {
            AppUtils.joinQqGroup(activity, arg.toString(), 5);
        }
    }
}
