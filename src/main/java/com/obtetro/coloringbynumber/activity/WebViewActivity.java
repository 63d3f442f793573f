/*
 * Shows a single URL, passed in the "url" extra, in a WebView placed into the activity's layout.
 * Page start and finish show and hide a progress bar. Non-web links go out to other apps.
 * onDestroy blanks, detaches and destroys the WebView to free it.
 */
package com.obtetro.coloringbynumber.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class WebViewActivity extends AppCompatActivity {

  public static final String EXTRA_URL = "url";
  public WebView webView;
  public ProgressBar progressBar;

  public static void launch(Context context, String url) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra(EXTRA_URL, url);
    context.startActivity(intent);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    RelativeLayout container = findViewById(R.id.web_root);
    progressBar = findViewById(R.id.web_progress);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The WebView is built with the application context rather than the activity. It is added at
    // index 0 so that later children of the RelativeLayout, such as the progress bar, draw above
    // it.
    webView = new WebView(getApplicationContext());
    webView.setLayoutParams(params);
    container.addView(webView, 0);
    String url = getIntent().getStringExtra(EXTRA_URL);
    webView.loadUrl(url);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    // Uses cached resources whenever present, even if stale, and goes to the network only on a
    // cache miss.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webSettings.setDomStorageEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView webView, String url) {
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
          // Links ending in .apk are handed to the system in a new task instead of being
          // downloaded in the view. http and https links stay in this WebView. Any other scheme
          // goes to an external app. Returning true tells the WebView not to load the URL itself.
          if (url.endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          } else if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
          } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          }
          return true;
        } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
          return false;
        }
      }
    });
    findViewById(R.id.id_back).setOnClickListener(view -> finish());
  }

  @Override
  public void onDestroy() {
    if (webView != null) {
      // Loads an empty page first so scripts and media on the current page stop before the view is
      // detached and destroyed.
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.clearHistory();
      ((ViewGroup) webView.getParent()).removeView(webView);
      webView.destroy();
      webView = null;
      super.onDestroy();
    }
  }
}
