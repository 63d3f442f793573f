/*
 * Hosts the community web page inside a DWebView and connects it to native features. loadData
 * builds a signed URL from account settings and loads it directly, while reloadUrl later asks the
 * page itself to navigate through SocialJsBridge. Long-pressing an image downloads it on a single
 * worker thread into external storage and hands it to the media scanner, and page file pickers are
 * answered through onActivityResult. openTheme, called by the bridge, searches discover themes and
 * then stories for a picture named by a module id and opens the first match, sharing the loading
 * dialog and the bridge's busy flag through dismissLoading.
 */
package social;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.logIn.ServerUtil;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.fragment.BaseLazyFragment;

import config.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.ApiUrls;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Function;

import app.util.RxUtils;

import app.popup.LoadProgressDialog;

import wendu.dsbridge.DWebView;

import app.config.ApiClient;
import app.util.AppLog;
import app.util.AppUtils;
import io.reactivex.schedulers.Schedulers;

public class SocialFragment extends BaseLazyFragment implements View.OnClickListener, MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Argument keys written by newInstance and read back in loadData; the reason is also kept in
     * the reason field for the CommunityIn event.
     */
    public static final String ROUTER_KEY = "router";
    public static final String REASON_KEY = "reason";
    /**
     * Request code for the image chooser; onActivityResult ignores results carrying any other
     * code.
     */
    public static final int REQUEST_CODE_FILE = 10000;
    private DWebView webView;
    private ProgressBar progressBar;
    private View errorView;
    /**
     * Main-thread handler the download thread uses to show toasts; its pending callbacks are
     * removed in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * URLs queued or being downloaded; saveImage skips a URL found here, and downloadImage removes
     * it once the file is written.
     */
    private LinkedList<String> downloadingUrls = new LinkedList<>();
    /**
     * One worker thread, so image downloads run one after another in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * savedPaths and mimeTypes are index-aligned lists of files awaiting a media scan; both are
     * created in saveImage together with mediaScanner.
     */
    private ArrayList<String> savedPaths;
    private MediaScannerConnection mediaScanner;
    private ArrayList<String> mimeTypes;
    /**
     * Pending page file-chooser callbacks; each is answered once in onActivityResult and then
     * cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    private LoadProgressDialog loadingDialog;
    /**
     * Content URL of the theme or story most recently requested in openTheme or openStoryOrToast;
     * the matching step returns it when a picture name matches.
     */
    private String currentUrl;
    /**
     * Value pushed to the page on every resume; SocialJsBridge.sendOpenType sends 0 as 1.
     */
    private int socialOpenType;
    private int reason;
    /**
     * Created in initViews; used to push URLs and open types to the page and to reset its busy
     * flag.
     */
    private SocialJsBridge jsBridge;

    /**
     * The router and reason travel in the arguments bundle, so they survive fragment re-creation
     * and are read when loadData runs.
     */
    public static SocialFragment newInstance(String router, int reason) {
        Bundle bundle = new Bundle();
        bundle.putString(ROUTER_KEY, router);
        bundle.putInt(REASON_KEY, reason);
        SocialFragment fragment = new SocialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Produces host + "/#/?" followed by every parameter as key=value joined by &. The TreeMap
     * keeps keys sorted, so both signing and the query use the order avatar, city, device_id,
     * game_id, nickname, open_type, router, sex, sign, union_id, version.
     */
    private String buildUrl(String router) {
        StringBuilder builder = new StringBuilder(ApiConfig.getSocialHost());
        builder.append("/#/");
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("device_id", AppUtils.getAndroidId(PaintByNumberApplication.getInstance()));
        params.put("union_id", ApiConfig.getUnionId());
        params.put("sex", ApiConfig.getGender());
        params.put("open_type", ApiConfig.getLoginType());
        params.put("city", ApiConfig.getCity());
        params.put("game_id", "2");
        String nickName = ApiConfig.getNickname();
        // A null or empty nickname is sent as an empty value instead of being passed to
        // encodeParam.
        if (TextUtils.isEmpty(nickName)) {
            params.put("nickname", "");
        } else {
            params.put("nickname", ServerUtil.encodeParam(nickName));
        }

        params.put("version", "1.0");
        // The router is URL-encoded before signing, so the signature covers the encoded form; if
        // encoding throws, the router parameter is left out entirely.
        try {
            params.put("router", URLEncoder.encode(router, "utf-8"));
        } catch (Exception e) {

        }
        params.put("avatar", ApiConfig.getAvatarUrl());
        // The signature is computed over every parameter added so far and then stored under sign
        // itself, so it has to remain the last put.
        params.put("sign", ServerUtil.signParams(params));

        builder.append("?");
        for (String key : params.keySet()) {
            String value;
            try {
                // Only avatar is URL-encoded here, after signing, so the signature was computed on
                // its unencoded value; every other value is appended exactly as signed.
                if (key.equalsIgnoreCase("avatar")) {
                    value = URLEncoder.encode(String.valueOf(params.get(key)), "utf-8");
                } else {
                    value = String.valueOf(params.get(key));
                }
                builder.append(key);
                builder.append("=");
                builder.append(value);
                builder.append("&");
            } catch (Exception e) {
                AppLog.logMessage("XYZ==social", e.getMessage());
            }
        }
        // Drops the trailing & left after the last pair by the loop.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        rootView.findViewById(R.id.btn_try_again).setOnClickListener(this);
        errorView = rootView.findViewById(R.id.error_view);
        RelativeLayout rootLayout = rootView.findViewById(R.id.web_root);
        progressBar = rootView.findViewById(R.id.web_progress);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Created from the application context and inserted at index 0 of web_root, so the error
        // and progress views from the layout are drawn above it.
        webView = new DWebView(context.getApplicationContext());
        webView.setLayoutParams(params);

        webView.setLongClickable(true);
        // A long press only acts on images: the hit test's extra holds the image URL, which goes
        // to saveImage and consumes the press; any other target falls through to default handling.
        webView.setOnLongClickListener(view -> {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (null == result) {
                return false;
            }
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                saveImage(result.getExtra());
                return true;
            }
            return false;
        });

        rootLayout.addView(webView, 0);

        jsBridge = new SocialJsBridge(webView, getActivity(), this);
        // Page scripts reach SocialJsBridge's annotated methods under the tapColor namespace.
        webView.addJavascriptObject(jsBridge, "tapColor");

        WebSettings webSettings = webView.getSettings();
        // The page is fetched from the network rather than the cache on every load, while DOM
        // storage stays enabled for the page's own state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            // Together with onPageFinished this keeps the progress bar visible only while a page
            // is loading.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures from the community.example host reveal the error view; failing
                // requests to other hosts are ignored. The view stays up until the retry button
                // hides it.
                if ("community.example".equalsIgnoreCase(request.getUrl().getHost())) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if ("community.example".equalsIgnoreCase(request.getUrl().getHost())) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the page's callback and returns true, which tells the WebView the answer
                // will come later, here through onActivityResult.
                uploadMessageArray = filePathCallback;
                SocialFragment.this.openFileChooser();
                return true;
            }
        });

        // Every window-close request from page script gets false from this listener.
        webView.setJavascriptCloseWindowListener(() -> false);
    }

    /**
     * Remembers the reason for analytics and performs the first, direct load of the signed URL.
     */
    private void loadInitialUrl(String router, int reason) {
        this.reason = reason;
        String web_url = buildUrl(router);
        AppLog.logMessage("QW===", "initWeb_web_url=" + web_url);
        webView.loadUrl(web_url);
    }

    private void openStoryOrToast(final String moduleId) {
        // Fallback of openTheme: fetches the story list, loads each story's theme and maps it to
        // the current content URL when one picture name equals moduleId ignoring case, otherwise
        // to an empty string. collect emits one list only after every story's theme has been
        // loaded.
        ApiClient.getInstance().getStoryCover(ApiUrls.STORY_URL)
                .flatMap(storyCover -> Observable.fromIterable(storyCover.getStory()))
                .flatMap(new Function<StoryCover.StoryBean, ObservableSource<ThemeBean>>() {
                    @Override
                    public ObservableSource<ThemeBean> apply(StoryCover.StoryBean storyBean) throws Exception {
                        currentUrl = storyBean.getContent_url();
                        return ApiClient.getInstance().getStoryTheme(storyBean.getContent_url());
                    }
                })
                .map(themeBean -> {
                    // A theme with a null or empty pic list contributes an empty string, which the
                    // subscriber skips.
                    List<ImgInfo> pic_info = themeBean.pic;
                    if (pic_info != null
                            && pic_info.size() > 0
                            ) {
                        for (int i = 0; i < themeBean.pic.size(); i++) {
                            if (themeBean.pic.get(i).getName().equalsIgnoreCase(moduleId)) {
                                return currentUrl;
                            }
                        }
                    }
                    return "";
                })
                .collect(ArrayList<String>::new, ArrayList::add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(strings -> {
                    // The dialog is closed and the bridge's busy flag reset on every outcome,
                    // errors included; the first non-empty URL opens StoryActivity, and with none
                    // a toast is shown.
                    dismissLoading();
                    for (int i = 0; i < strings.size(); i++) {
                        if (!TextUtils.isEmpty(strings.get(i))) {
                            dismissLoading();
                            StoryActivity.start(context, strings.get(i));
                            return;
                        }
                    }
                    if (context != null) {
                        Toast.makeText(context, "该模板暂未上线哦", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    dismissLoading();
                });
    }


    /**
     * Ends a theme search: resetBusy lets the page's next doPaint through, and the dialog kept by
     * showLoading is closed.
     */
    private void dismissLoading() {
        if (jsBridge != null) {
            jsBridge.resetBusy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing until the view exists and data loading has run. Otherwise it hands a freshly
     * signed URL to the page's loadUrl handler, so navigation happens inside the already loaded
     * page instead of reloading the WebView.
     */
    public void reloadUrl(String router, int reason) {
        if (webView == null) {
            return;
        }
        if (!isDataInit) {
            return;
        }
        this.reason = reason;
        if (jsBridge != null) {
            String web_url = buildUrl(router);
            AppLog.logMessage("QW===", "reloadUrl_web_url=" + web_url);
            jsBridge.loadUrl(web_url);
        }
    }

    /**
     * Called by the bridge when a module id has no local template. Shows the dialog, searches
     * discover themes for a picture with that name and opens the first matching theme; with no
     * match it falls through to openStoryOrToast, which keeps the dialog open until its own search
     * ends.
     */
    public void openTheme(final String moduleId) {
        showLoading();
        ApiClient.getInstance().getDiscover(ApiUrls.DISCOVER_URL)
                .flatMap(topicResult -> {
                    if (topicResult.newTheme != null && topicResult.newTheme.size() > 0) {
                        Iterator<ThemeBean> iterator = topicResult.newTheme.iterator();
                        while (iterator.hasNext()) {
                            ThemeBean themeBean = iterator.next();
                            // New themes needing a version code above 2 are dropped before
                            // merging: androidVersionCode 3 is removed, while 2 or below is kept
                            // and appended to theme.
                            int version = 2;
                            if (version < themeBean.androidVersionCode) {
                                iterator.remove();
                            }
                        }
                        topicResult.theme.addAll(topicResult.newTheme);
                    }
                    //组装主题
                    Collections.sort(topicResult.theme);
                    return Observable.fromIterable(topicResult.theme);
                })
                .flatMap(theme -> {
                    currentUrl = theme.content_url;
                    return ApiClient.getInstance().getTheme(theme.content_url).compose(RxUtils.nullCheckTransformer());
                })

                .map(themeBean -> {
                    List<ImgInfo> pic_info = themeBean.pic;
                    if (pic_info != null
                            && pic_info.size() > 0
                            ) {
                        for (int i = 0; i < themeBean.pic.size(); i++) {
                            if (themeBean.pic.get(i).getName().equalsIgnoreCase(moduleId)) {
                                return currentUrl;
                            }
                        }
                    }
                    return "";
                })
                .collect(ArrayList<String>::new, ArrayList::add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(strings -> {
                    // Only the first non-empty entry is used; dismissLoading runs here only on
                    // that path, because openStoryOrToast dismisses the dialog itself.
                    for (int i = 0; i < strings.size(); i++) {
                        if (!TextUtils.isEmpty(strings.get(i))) {
                            dismissLoading();
                            ThemeActivity.start(context, strings.get(i));
                            return;
                        }
                    }
                    openStoryOrToast(moduleId);
                }, throwable -> {
                    dismissLoading();
                });
    }

    /**
     * Keeps the shown dialog in loadingDialog so dismissLoading can close it later.
     */
    private void showLoading() {
        loadingDialog = LoadProgressDialog.getInstance();
        loadingDialog.show(getChildFragmentManager(), "loadProgressDialog");
    }

    @Override
    public void releaseRecycler() {

    }

    @Override
    public boolean isLoadOnResume() {
        return false;
    }

    @Override
    public void loadData() {
        // Reads the router and reason (reason defaults to 0), loads the initial URL and clears the
        // first-open flag that onResume reports; without arguments nothing is loaded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String router = arguments.getString(ROUTER_KEY);
            loadInitialUrl(router, arguments.getInt(REASON_KEY, 0));
            ApiConfig.setFirstOpen(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the current open type is pushed to the page, and a CommunityIn event
        // records the user id, first-open flag and reason.
        if (jsBridge != null) {
            jsBridge.sendOpenType(socialOpenType);
        }
        EventUtils.trackEvent(context, "CommunityIn",
                "user", ApiConfig.getCid(), "isFirst", ApiConfig.isFirstOpen(), "reason", reason);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_try_again) {
            // Retry works only once the WebView exists and data was initialised; it hides the
            // error view and reloads the current page.
            if (webView != null && isDataInit) {
                errorView.setVisibility(View.GONE);
                webView.reload();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Routes chooser results: the multi-file callback takes precedence and is answered by
        // handleFileResult; the single-file one gets the returned data URI, or null when cancelled
        // or without an intent.
        if (requestCode == REQUEST_CODE_FILE) {
            if (null == uploadMessage && null == uploadMessageArray) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageArray != null) {
                handleFileResult(requestCode, resultCode, intent);
            } else if (null != uploadMessage) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * Clip data yields one URI per picked item, but a non-null data string replaces that with a
     * one-element array. A cancelled result delivers null, and the callback is cleared so the next
     * chooser can be answered.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_CODE_FILE == requestCode && null != uploadMessageArray) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && null != intent) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (null != clipData) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (null != dataString) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }

    private void openFileChooser() {
        // Tells TemplateActivity, before the chooser leaves the screen, to show no splash on return.
        if (getActivity() instanceof TemplateActivity) {
            ((TemplateActivity)getActivity()).setSkipNextResume(true);
        }
        // GET_CONTENT with CATEGORY_OPENABLE limits picks to image content that can be opened as a
        // stream; starting it from the fragment routes the result to this fragment's
        // onActivityResult.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_CODE_FILE);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // shutdown lets a queued or running download finish but accepts no new ones.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }

        if (mediaScanner != null) {
            if (mediaScanner.isConnected()) {
                mediaScanner.disconnect();
            }
        }

        // The page is blanked and its history cleared, then the view is detached from web_root
        // before destroy and the reference dropped.
        if (null != webView) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Removes any pending success toast posted by a download.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the single worker thread. Only an HTTP 200 response is saved, into a folder at the
     * external storage root named by the literal below, using the URL's last path segment as the
     * file name; any exception ends the task silently.
     */
    private void downloadImage(final String url) {
        executor.execute(() -> {
            try {
                URL imgUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String fileName = Uri.parse(url).getLastPathSegment();
                    InputStream is = conn.getInputStream();
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "微社区" + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File imageFile = new File(file, fileName);
                    // Rejects names that resolve outside the folder: a decoded last segment of
                    // ../x.jpg canonicalises to the parent directory, so the stream is closed and
                    // nothing is written.
                    if (!isInsideFolder(file, imageFile)) {
                        is.close();
                        return;
                    }
                    OutputStream os = new FileOutputStream(imageFile);
                    // Copies in 1 KB chunks until read reports no more bytes.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    is.close();
                    os.close();
                    downloadingUrls.remove(url);

                    // Path and type are appended at the same index so onMediaScannerConnected can
                    // pair them; each file is registered as image/jpeg.
                    savedPaths.add(imageFile.getAbsolutePath());
                    mimeTypes.add("image/jpeg");
                    scanMediaFile(imageFile.getAbsolutePath(), "image/jpeg");
                    if (handler != null) {
                        // Toasts must be shown on the main thread, so the message is posted
                        // through the main-looper handler.
                        handler.post(() -> {
                            if (context != null) {
                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
            catch (Exception e) {

            }
        });
    }


    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended
     * before the prefix test so that, for folder /sd/album, a sibling such as /sd/album2/x is not
     * accepted.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Without storage permission it requests it with code 1000 and saves nothing in this call.
     * With permission it ignores a URL already listed in downloadingUrls, creates the scanner and
     * its two lists on first use, records the URL and queues the download.
     */
    private void saveImage(String url) {
        if (getActivity() != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1000);
            } else {
                if (downloadingUrls.contains(url)) {
                    return;
                }
                if (mediaScanner == null) {
                    mediaScanner = new MediaScannerConnection(getActivity(), this);
                    savedPaths = new ArrayList<>();
                    mimeTypes = new ArrayList<>();
                }
                downloadingUrls.add(url);
                downloadImage(url);

            }
        }
    }

    /**
     * Called from the download thread. When the scanner is not connected it only connects, relying
     * on onMediaScannerConnected to scan every recorded path; when connected it scans this one
     * file directly.
     */
    public void scanMediaFile(String path, String mimeType) {
        if (mediaScanner != null) {
            if (!mediaScanner.isConnected()) {
                mediaScanner.connect();
            }
            else {
                mediaScanner.scanFile(path, mimeType);
            }
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // Scans each saved path with the MIME type at the same index once the connection is up.
        for (int i = 0; i < savedPaths.size(); i++) {
            if (mimeTypes != null) {
                mediaScanner.scanFile(savedPaths.get(i), mimeTypes.get(i));
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Any single completed scan clears both pending lists.
        savedPaths.clear();
        mimeTypes.clear();
    }

    /**
     * Changes the reason reported by the next CommunityIn event without reloading the page.
     */
    public void setReason(int reason) {
        this.reason = reason;
    }

    /**
     * Only stored here; the value reaches the page on the next onResume.
     */
    public void setSocialOpenType(int socialOpenType) {

        AppLog.logMessage("XYZ==think==exception==", "CommunityIn==setSocial_open_type===" + socialOpenType);
        this.socialOpenType = socialOpenType;
    }
}
