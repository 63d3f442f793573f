/*
 * Runs the colouring screen for theme pictures, built on NewToolPathActivity, and adds a shop
 * animation and a share panel for the finished work. start() launches it for a result with the
 * picture id and flags. initEditViews sets up the looping shop button. initShareView inflates the
 * share panel once, then wires close, save, share and buy. The save and share taps first pass the
 * storage-permission check. The replay timer lives from initEditViews until onDestroy.
 * loadPreviewImage fills the same shareImage that saveBitmapFile later renders into the shared
 * poster.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.obtetro.coloringbynumber.GlideApp;

import io.reactivex.disposables.Disposable;

import app.util.FileShareUtils;
import app.util.AppUtils;

import callback.StoryHost;

public class TopicNewToolActivity extends NewToolPathActivity implements StoryHost {

  public ImageView shareImage;
  public LinearLayout shareToolLayout;
  public RelativeLayout shareImgLayout;
  public LottieAnimationView mallAnimation;
  public Disposable timerDisposable2;
  public boolean saving;
  /**
   * On API 23 and up, returns true only if write access is already granted. Otherwise it asks for
   * both write and read access under request code 333 and returns false, so the tap that called it
   * does nothing. Below API 23 the install-time grant applies and it always returns true.
   */
  private boolean hasStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (result == PackageManager.PERMISSION_GRANTED) {
        return true;
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 333);
        return false;
      }
    } else
      return true;

  }

  /**
   * The context must be an Activity, since the launch goes through startActivityForResult with
   * request code 1; any other context fails the cast. "type_theme" is always true on this path.
   */
  public static void start(Context context, long pathStart,boolean enterWithReward) {
    Intent intent = new Intent(context, TopicNewToolActivity.class);
    intent.putExtra("svg_path", pathStart);
    intent.putExtra("enter_with_reward",enterWithReward);
    intent.putExtra("type_theme", true);
    ((Activity) context).startActivityForResult(intent, 1);
  }

  @Override
  public int getShareToolHeight() {
    // Reads the laid-out height, which is 0 before the first layout pass. shareToolLayout is only
    // assigned in initShareView, so that must have run first.
    return shareToolLayout.getHeight();
  }

  @Override
  public void initEditViews() {
    mallAnimation = findViewById(R.id.iv_mall);
    mallAnimation.setVisibility(View.VISIBLE);
    mallAnimation.setAnimation("lottie_lipstick.json");
    mallAnimation.setOnClickListener(v -> {
      if (imgInfo != null) {
        EventUtils.trackEvent(TopicNewToolActivity.this, "zt_gg_mall");
        WebViewActivity.launch(TopicNewToolActivity.this, imgInfo.getMallAddress());
      }
    });
    // The first tick comes 3000 ms after subscribing and the next ones every 60000 ms. Ticks are
    // moved to the main thread because playAnimation touches a view. The subscription is disposed
    // in onDestroy.
    timerDisposable2 = Observable.interval(3 * 1000, 60 * 1000, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aLong -> {
          if (mallAnimation != null) {
            mallAnimation.playAnimation();
          }
        });
  }

  @Override
  public void initShareView() {
    // A ViewStub can be inflated only once, so the null check keeps later calls from inflating
    // again. The _pad layout is chosen when AppUtils.isDisabled returns true.
    if (shareVs == null) {
      shareVs = findViewById(R.id.vs_share_topic);
      if (AppUtils.isDisabled(this)) {
        shareVs.setLayoutResource(R.layout.activity_edit_topic_share_pad);
      } else {
        shareVs.setLayoutResource(R.layout.activity_edit_topic_share);
      }
      shareVs.inflate();
    }
    Typeface tf = Typeface.createFromAsset(getAssets(), "New Font.ttf");
    // These lookups find views inside the inflated share layout, so they must come after inflate.
    TextView textView1 = findViewById(R.id.tv_bottom1);
    textView1.setTypeface(tf);
    TextView textView2 = findViewById(R.id.tv_bottom2);
    textView2.setTypeface(tf);
    TextView textView3 = findViewById(R.id.tv_bottom3);
    textView3.setTypeface(tf);
    TextView title = findViewById(R.id.lipstick_title);
    title.setTypeface(tf);
    TextView content = findViewById(R.id.lipstick_content);
    if (imgInfo != null) {
      title.setText(imgInfo.getLipstickTitle());
      content.setText(imgInfo.getLipstickContent());
    }
    shareImgLayout = findViewById(R.id.rl_share_img);
    shareToolLayout = findViewById(R.id.share_tool_ll);
    shareTotalView = findViewById(R.id.share_total_rl);
    shareImage = findViewById(R.id.iv_share_img);
    ImageView shareClose = findViewById(R.id.iv_topic_close);
    shareClose.setOnClickListener(v -> exitWithSave(true));
    LinearLayout llShare = findViewById(R.id.ll_save);
    llShare.setOnClickListener(v -> {
      EventUtils.trackEvent(TopicNewToolActivity.this, "zt_gg_tap_save");
      if (hasStoragePermission()) {
        // The flag is set before saveBitmapToGallery starts, so repeated taps while it is set do
        // not start another save.
        if (!saving) {
          saving = true;
          saveBitmapToGallery();
        }
      }
    });
    LinearLayout llShareMore = findViewById(R.id.ll_topic_share_more);
    llShareMore.setOnClickListener(v -> {
      if (imgInfo != null) {
        EventUtils.trackEvent(TopicNewToolActivity.this, "zt_gg_tap_buy");
        WebViewActivity.launch(TopicNewToolActivity.this, imgInfo.getMallAddress());
      }
    });
    LinearLayout llWx = findViewById(R.id.ll_topic_share);
    llWx.setOnClickListener(v -> {
      EventUtils.trackEvent(TopicNewToolActivity.this, "zt_gg_tap_share");
      if (hasStoragePermission()) {
        // The picture is shown only for the synchronous capture in saveBitmapFile and hidden again
        // right after.
        shareImage.setVisibility(View.VISIBLE);
        saveBitmapFile(shareImgLayout);
        shareImage.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initViews() {
    super.initViews();
    setStoryHost(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (timerDisposable2 != null) {
      timerDisposable2.dispose();
    }
  }

  @Override
  public void loadPreviewImage() {
    // The painted image file is named from the picture's display name plus "paint" in internal
    // storage. It is loaded into shareImage only if it already exists.
    runOnPathThread(() -> {
      String fileDir = getFilesDir().getAbsolutePath() + "/";
      File dir = new File(fileDir + AppUtils.getImgDisplayName(imgInfo) + "paint");
      if (dir.exists()) {
        GlideApp.with(this).load(dir).into(shareImage);
      }
    });
  }

  public void saveBitmapFile(View view) {
    File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", picName + "wx_share_paint.png");
    // A PNG left by an earlier share is reused as it is, and only the WeChat share runs.
    if (!file.exists()) {
      // The picture was gone until now and has no size yet: lay the poster out with it first.
      view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + view.getMeasuredHeight());
      view.setDrawingCacheEnabled(true);
      // The drawing cache is copied before the cache is disabled, because disabling it releases
      // the cache bitmap.
      Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
      view.setDrawingCacheEnabled(false);
      FileShareUtils.savePng(bitmap, picName + "wx_share_paint");
      // The media-scan broadcast makes the new file show up in the device gallery.
      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
    FileShareUtils.shareToWeChat(TopicNewToolActivity.this, "", Environment.getExternalStorageDirectory() + "/Paint By Number/", picName + "wx_share_paint.png");
  }

  @Override
  public void showShareTool(long delayTime) {
    // Shows the overlay first, then slides the tool bar in after delayTime.
    shareTotalView.setVisibility(View.VISIBLE);
    slideInView(shareToolLayout, delayTime);
  }
}
