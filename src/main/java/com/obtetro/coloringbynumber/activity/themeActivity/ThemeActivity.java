/*
 * Shows one theme's picture grid, loaded by the presenter from the URL passed in the intent, and
 * sends taps on its items to the colouring editor, a preview, link pages, voice playback, or an
 * unlock path through purchase, reward video or sharing. showThemeData reads the first item's
 * header to set the title, price, purchase id and unlocked flag, then builds the grid once. A tap
 * on a locked subscription picture stores pendingImg, rewardCategory and clickedPosition, which
 * grantReward reads after onAdComplete reports a finished reward video. Purchase results arrive in
 * onPurchaseResult, where removeAdFlow chooses between an ad-removal grant and a theme unlock.
 * pendingAction, set by share taps, is read and reset in onStop.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.PreViewImageActivity;
import com.obtetro.coloringbynumber.activity.TopicNewToolActivity;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTheme;
import com.obtetro.coloringbynumber.base.BaseMvpActivity;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import com.airbnb.lottie.LottieCompositionFactory;

import java.util.List;

import store.purchase.PurchaseConfig;

import io.reactivex.Observer;
import io.reactivex.Observable;

import popup.RewardPopupHelper;

import payment.AdStateListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q3.DimensionConstants;

import ads.AdCallback;
import ads.AdEligibility;

import a4.GridSpacingItemDecoration;

import app.util.AdTestPrefs;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.NetworkUtils;

import v3.ThemeContract;
import v3.ThemePresenter;
import v3.VoiceListener;

import app.popup.UnlockPopup;

import z3.SaleType;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Theme Activity
 */
public class ThemeActivity extends BaseMvpActivity<ThemePresenter> implements ThemeContract.ThemeView, BaseQuickAdapter.OnItemChildClickListener, AdCallback, AdStateListener, View.OnClickListener {

    /**
     * Intent extra key that start writes and initData reads; its value goes to the presenter as
     * the theme data URL and is kept in themeUrl for saveUserWork.
     */
    public static final String EXTRA_THEME_URL = "extra_theme_url";

    public RecyclerView recyclerView;
    public AdapterTheme adapter;
    public TextView titleView;
    public Button buyButton;
    public RelativeLayout buyLayout;

    /**
     * Filled from the theme header in showThemeData. startPurchase sends purchaseId as the SKU
     * string and purchasePrice as the real price, and showUnlockPopup puts purchasePrice in its
     * label.
     */
    public int purchaseId;
    public double purchasePrice;
    public String themeName;
    public String shareImg;

    /**
     * True when the presenter reports the theme unlocked, when the channel is restricted, or after
     * onThemeUnlocked. While it is true, every grid tap on a picture opens it directly and the buy
     * bar is not shown.
     */
    public boolean unlocked;
    /**
     * Set by the remove-ad button in the reward popup and cleared by startPurchase.
     * onPurchaseResult treats a success as an ad-removal purchase only while it is true.
     */
    public boolean removeAdFlow;

    public ConstraintLayout loadingView;
    public ConstraintLayout errorView;
    public Button retryButton;

    /**
     * Created on first use in startPurchaseForPic and reused. It is dismissed after a reward,
     * after a successful ad-removal purchase, on cancel and in onDestroy.
     */
    public RewardPopupHelper<ThemeActivity, ThemeActivity> adPresenter;

    /**
     * Set before a reward video or the reward popup so that grantReward knows which picture to
     * open; grantReward acts only when both this and pendingImg are set.
     */
    public RewardCategory rewardCategory;
    public ImgInfo pendingImg;
    /**
     * Adapter position of the tapped subscription picture; grantReward refreshes this row so it
     * rebinds with the picture marked as used.
     */
    public int clickedPosition;
    public UnlockPopup unlockPopup;

    public Handler handler = new Handler(Looper.getMainLooper());



    /**
     * Running sum of the grid's vertical scroll deltas, used to fade in the title bar.
     * scrollThreshold is 155 dp in pixels, for example 465 px at density 3.
     */
    public int scrollY = 0;
    public int scrollThreshold;
    public RelativeLayout titleLayout;
    public ImageView backButton;
    public ImageView loadingCover;

    /**
     * Theme id from the header, forwarded to the editor as "pic_flag"; the value "topic_miqi" also
     * adds the type_theme_mickey extra.
     */
    public String picFlag;
    public String themeUrl;
    /**
     * Read from the first item's header on every grid tap. It is used for the preview screen and,
     * with themeUrl and themeName, by saveUserWork.
     */
    public String thumbnailUrl;

    /**
     * Loaded in initData; when it is non-null, each grid tap raises its pic_taped count by one and
     * reports the new value as a user property.
     */
    public UserPropertyBean userProperty2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public ThemePresenter createPresenter() {
        return new ThemePresenter();
    }

    @Override
    public void initViews() {

        // Registered here and unregistered in onDestroy; onMessageEvent receives events only while
        // this registration is active.
        EventBus.getDefault().register(this);

        errorView = findViewById(R.id.error_view);
        retryButton = findViewById(R.id.btn_try_again);
        loadingView = findViewById(R.id.loading_view);
        buyLayout = findViewById(R.id.rl_theme_buy);
        buyButton = findViewById(R.id.btn_theme_buy);
        // The buy bar's button starts a purchase with isStats false, which records the theme page
        // rather than the unlock popup as the purchase source.
        buyButton.setOnClickListener(v -> startPurchase(false));
        scrollThreshold = AppUtils.dpToPx(this, 155);
        titleLayout = findViewById(R.id.theme_title);
        recyclerView = findViewById(R.id.theme_recycler);
        titleView = findViewById(com.kwad.sdk.R.id.title);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> closeActivity());


        // The title bar starts fully transparent; the scroll listener below fades it in.
        titleLayout.setAlpha(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up gives a negative dy, so scrollY falls again. Below the threshold
                // the alpha is scrollY / scrollThreshold; at or above it the alpha is 1. Example:
                // a threshold of 465 px and scrollY 232 give an alpha of about 0.5.
                scrollY = scrollY+dy;
                if (scrollY < scrollThreshold) {
                    float alpha = ((float) scrollY / scrollThreshold);
                    titleLayout.setAlpha(alpha);

                } else {
                    titleLayout.setAlpha(1);
                }
            }
        });

        // The entry view, its animation and its dot are set up only when both network flags are
        // on; otherwise the views keep the layout's visibility.
        if (NetworkUtils.isMickeyEnabled() && NetworkUtils.isMickeyTaskOn()) {
            RelativeLayout mickeyEnterLayout = findViewById(R.id.rl_mickey_enter);
            mickeyEnterLayout.setVisibility(View.VISIBLE);

            lottieView = findViewById(R.id.lottie_mickey_task_hint);
            lottieView.setAnimation("mickey_reward_hint.json");

            mickeyGifView = findViewById(R.id.gif_mickey);
            mickeyGifView.setOnClickListener(view -> {
                MickeyActivity.start(activityContext, "button_other");
            });

            ImageView dotImageView = findViewById(R.id.iv_mickey_dot);
            // The dot follows a stored flag, which the toolbar share path in onClick sets to true.
            int dotImageVisibility = NetworkUtils.isMickeyDotShown() ? View.VISIBLE : View.GONE;
            dotImageView.setVisibility(dotImageVisibility);

            refreshMickeyGif();
        }
    }

    @Override
    public void initData() {
        userProperty2 = GreenDaoUtils.queryUserPropertyBean();

        // Kept for saveUserWork. The presenter receives the same extra, read again from the
        // intent.
        themeUrl = getIntent().getStringExtra(EXTRA_THEME_URL);

        // When there is no presenter, no data load starts, but loadAd still runs.
        if (null != presenter) {
            presenter.loadThemeData(getIntent().getStringExtra(ThemeActivity.EXTRA_THEME_URL));
        }

        // loadAd also runs again through the retry button, which calls initData, and after the
        // editor returns a painted result.
        loadAd();
    }

    private void loadAd() {
        // Passes this activity as its first two arguments. The activity implements AdCallback,
        // whose methods follow below.
        AdEligibility.init(this, this, null);
    }

    @Override
    public void showLoading() {
        // While loading, the back button shows the img_11 drawable; hideLoading and hideErrorView
        // switch it back to icon_theme_back.
        backButton.setImageResource(R.drawable.img_11);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.icon_theme_back);
    }




    @Override
    public void showErrorView() {
        // loadingCover may be null, so it is checked before it is hidden; hideErrorView checks it
        // the same way before showing it.
        if (null != loadingCover) {
            loadingCover.setVisibility(View.GONE);
        }
        backButton.setImageResource(R.drawable.img_11);

        errorView.setVisibility(View.VISIBLE);
        // The listener is set again each time the error view appears. It records a retry event,
        // hides the error view and reruns initData, which reloads the data and the ads.
        retryButton.setOnClickListener(view -> {
            EventUtils.trackEvent(this, "network_retry", "location", "theme_inner");
            hideErrorView();
            initData();
        });
    }

    @Override
    public void hideErrorView() {
        if (null != loadingCover) {
            loadingCover.setVisibility(View.VISIBLE);
        }
        backButton.setImageResource(R.drawable.icon_theme_back);

        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showThemeData(List<ThemeMultipleItem> datas) {
        // Only the first item carries the header. An empty list skips all header setup and still
        // reaches setupRecycler.
        if (datas.size() > 0) {
            ThemeMultipleItem item = datas.get(0);
            ThemeBean.Header header = item.header;
            if (null != header) {

                picFlag = header.themeId;

                EventUtils.trackEvent(this, "check_theme_inner", "theme_name", header.title);

                // bgEnd is used as a hex colour without its '#'. Color.parseColor throws
                // IllegalArgumentException when the result is not a valid colour.
                titleLayout.setBackgroundColor(Color.parseColor("#" + header.bgEnd));
                shareImg = header.shareImg;
                themeName = header.title;
                purchaseId = header.purchaseId;
                purchasePrice = header.purchasePrice;
                // The presenter decides by theme title and id; restricted channels then force the
                // flag to true whatever the presenter returned.
                unlocked = presenter.isThemeUnlocked(header.title, header.themeId);
                if (ChannelUtils.isChannelRestricted(this)) {
                    unlocked = true;
                }
                titleView.setText(header.title);
                // The buy bar appears only outside that channel, when the header's android_iap is
                // 1 and the theme is still locked. This method never hides it; hideBuyButton does.
                if (!ChannelUtils.isTaptapChannel(this)) {
                    if (header.android_iap == 1) {
                        if (!unlocked) {
                            buyButton.setText("购买 ¥" + header.amount);
                            buyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // Runs even when the header is missing, so the grid is still built from the list.
        setupRecycler(datas);
    }

    @Override
    public void onAdStarted(AdType adType, AdPlatform adPlatform) {

    }

    @Override
    public void onNativeAdLoaded(AdPlatform adPlatform, FrameLayout frameLayout) {

    }

    @Override
    public void onAdViewReady(AdPlatform adPlatform, View view) {

    }

    @Override
    public void onAdShow(AdType adType, AdPlatform adPlatform) {
        // Only reward videos are tracked when shown; other ad types do nothing here.
        if (adType == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardPlay(this);
        }
    }

    @Override
    public void onAdComplete(AdType adType, AdPlatform adPlatform) {
        AppLog.logMessage("Ads", "onComplete");
        if (adType == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardImpression(this, themeName);
            EventUtils.trackRewardCallback(this, themeName);

            // grantReward closes the popup and opens the pending picture. A new reward video is
            // then requested so that one can be ready for the next tap.
            grantReward();

            AdEligibility.load(this, AdType.REWARD_VIDEO);
        }
    }

    @Override
    public void onAdError(AdType adType, AdPlatform adPlatform, int i, String s) {

    }

    @Override
    public void onAdClosed(AdType adType, AdPlatform adPlatform) {
        AppLog.logMessage("Ads", "onAdClose");

        // A reward video closed before its end grants nothing: only onAdComplete calls grantReward.
        if (adType == AdType.REWARD_VIDEO ) {
            EventUtils.trackRewardImpression(this, themeName);

            AdEligibility.load(this, AdType.REWARD_VIDEO);
        } else if (adType == AdType.INTERSTITIAL) {

            // After an interstitial closes, the stored new-user first-reward flag is set to false.
            AppPrefs.setIsNewUserFirstReward143(this, false);
        }
    }

    // Request Storage permission
    private boolean checkStoragePermission() {
        // Below API 23 the permission is granted at install time, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing, it asks for write and read access with request
                // code 333 and returns false, so the caller skips its action on this tap.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 333);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Builds the intent with themeUrl under EXTRA_THEME_URL; initData reads it back.
     */
    public static void start(Context context, String themeUrl) {
        Intent intent = new Intent (context, ThemeActivity.class);
        intent.putExtra(ThemeActivity.EXTRA_THEME_URL, themeUrl);
        context.startActivity(intent);
    }

    private void setupRecycler(List<ThemeMultipleItem> datas) {
        // The grid is built only once. Later calls only set the child-click listener again, so a
        // second showThemeData does not replace the adapter's list.
        if (adapter == null) {
            // AppUtils.isDisabled sets the column count: three when it returns true, otherwise
            // two. The same count is used for the span lookup and the spacing decoration.
            boolean isTablet = AppUtils.isDisabled(this);
            GridLayoutManager layoutManager = new GridLayoutManager(this, isTablet ? 3 : 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Item types 5 and above take one column. Lower types, null items and a
                    // missing adapter span the full row. Example: with two columns, an item of
                    // type 2 fills its row, while items of type 5 sit two side by side.
                    if (null != adapter) {
                        if (adapter.getItem(position) != null) {
                            int type = adapter.getItem(position).getItemType();
                            if (type >= 5) {
                                return 1;
                            }
                        } else {
                            return isTablet ? 3 : 2;
                        }
                        return isTablet ? 3 : 2;
                    }
                    return isTablet ? 3 : 2;
                }
            });

            // The adapter receives the unlocked flag at creation; onThemeUnlocked updates it later
            // through setChargeEnabled.
            adapter = new AdapterTheme(datas, unlocked);


            int lineHeight = AppUtils.dpToPx(this, 24);
            int lineWidth = AppUtils.dpToPx(this, 16);
            // The decoration gets a 24 dp row gap and a 16 dp column gap, both converted to
            // pixels, plus the same column count and data list.
            GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(isTablet ? 3 : 2, lineHeight, lineWidth, datas);
            recyclerView.addItemDecoration(gridSpacingItemDecoration);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
        adapter.setOnItemChildClickListener(this);
    }

    /**
     * Replaces the view's drawable with a Lottie animation loaded from assets and passes the
     * original drawable and the audio path to VoiceListener. Nothing happens for a null view or an
     * audio path that AudioUtils reports as invalid.
     */
    public void playVoice(LottieAnimationView animationView, String audioPath) {
        try {
            if (animationView != null && !AudioUtils.isInvalid(audioPath)) {
                Drawable originalDrawable = animationView.getDrawable();
                // The listener runs once the composition has loaded, possibly after this method
                // has returned.
                LottieCompositionFactory.fromAsset(this, "theme/voice_in.json").addListener(composition -> {
                    LottieDrawable lottieDrawable = new LottieDrawable();
                    lottieDrawable.setComposition(composition);
                    lottieDrawable.playAnimation();
                    lottieDrawable.addAnimatorListener(new VoiceListener(this, animationView, audioPath, originalDrawable));
                    animationView.setImageDrawable(lottieDrawable);
                    lottieDrawable.start();
                });
            }
        } catch (Exception e) {
            AppLog.logMessage("MNK==sound", e.getMessage());
        }
    }

    /**
     * Rebinds a single row. Without an adapter, nothing happens.
     */
    public void refreshItem(int position) {
        if (null != adapter) {
            adapter.notifyItemChanged(position);
        }
    }

    private void saveUserWork() {
        // The database insert runs on an IO thread and the refresh runs on the main thread. A row
        // is inserted only when the theme URL, thumbnail URL and theme name are all non-empty. The
        // map emits "" in every case, so onNext refreshes the grid and posts event 1001 even when
        // nothing was saved.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    if (!TextUtils.isEmpty(themeUrl) && !TextUtils.isEmpty(thumbnailUrl) && !TextUtils.isEmpty(themeName)) {
                        UserWorkThemeBean userWorkTheme = new UserWorkThemeBean(themeUrl, thumbnailUrl, themeName, System.currentTimeMillis());
                        // The row is stored with needSave set to 1 and the current time in
                        // milliseconds.
                        userWorkTheme.needSave = 1;
                        GreenDaoUtils.insertUserWorkTheme(userWorkTheme);
                    }
                    return "";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String obj) {
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        EventBus.getDefault().post(new MessageEvent<>(1001));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hint task completed meanwhile (e.g. in the colouring screen) plays its reward here.
        checkHintTasks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the editor's painted result code, whatever the request code. The static
        // needRefresh flag is read and cleared, so the work is saved once per change.
        if (resultCode == NewToolPathActivity.RESULT_PAINTED) {
            if (DimensionConstants.needRefresh) {
                DimensionConstants.needRefresh = false;
                saveUserWork();
            }
            // Ads are reloaded first, then the exit interstitial is attempted.
            loadAd();
            showExitInterstitial();

        }
    }

    private void showExitInterstitial() {

        if (getIntent() != null ) {

            // Skipped for special users, whom an ad-removal purchase creates, and when back ads
            // are off. The trigger events are sent before the readiness check, so they fire even
            // when no interstitial is shown.
            if (!AppPrefs.isSpecialUser(this) && AdEligibility.isBackAdEnabled()) {
                EventUtils.trackInterstitialTrigger(this, "out");
                AppUtils.trackAdjustEvent("q4yidk");

                if (AdEligibility.isInterstitialReady(this)) {
                    AdEligibility.show(this, AdType.INTERSTITIAL);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Handles the reward popup's buttons, which send clicks here because the popup is created
        // with this activity as its listener, and the toolbar share button.
        switch (view.getId()){
            case R.id.template_reward_watch_reward_click_holder:
                EventUtils.trackRewardTrigger(this,"pic");
                AppUtils.trackAdjustEvent("882kak");
                // Records the trigger events, then shows a ready reward video or closes the popup
                // and requests one.
                showRewardVideo();
                break;
            case R.id.template_reward_cancel:
                if (adPresenter != null) {
                    adPresenter.dismiss();
                }
                break;
            case R.id.template_reward_remove_ad:
                // Set before the purchase window opens, so a success in onPurchaseResult grants ad
                // removal instead of unlocking the theme.
                removeAdFlow = true;
                showPurchaseWindow(null,this, this,false,null);
                break;
            case R.id.theme_tool_bar_share:
                // Shares only when storage permission is already granted; a tap without it only
                // requests the permission.
                if(checkStoragePermission()){
                    if(null != adapter && adapter.getData().size()>0){
                        ThemeMultipleItem item =  adapter.getItem(0);
                        if(null != item){
                            ThemeBean.Header header = item.header;
                            if(null != header){
                                // Tells onStop that the activity was left for a toolbar share.
                                pendingAction = 2;
                                presenter.shareTheme(this,header.shareImg,themeName);
                                if (NetworkUtils.isMickeyEnabled()) {
                                    NetworkUtils.setMickeyDotShown(true);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    private void showRewardVideo() {
        // When no reward video is ready, the popup closes and a load is requested, so the user has
        // to tap again after it loads.
        AdEligibility.resume(this);
        if (AdEligibility.isRewardReady(this)) {
            AdEligibility.show(this, AdType.REWARD_VIDEO);
        } else {

            cancelAd();
            AdEligibility.load(this, AdType.REWARD_VIDEO);
        }
    }

    private void cancelAd() {
        if (null != adPresenter) {
            adPresenter.dismiss();
        }
    }

    private void showUnlockPopup() {
        // The popup is created once and its price label is set only then. The unlock listener is
        // set again on each call and starts a purchase from the popup source.
        if (unlockPopup == null) {
            unlockPopup = new UnlockPopup(this);
            unlockPopup.setPriceText("立即解锁 ¥" + purchasePrice);
        }
        unlockPopup.setUnlockListener(() -> startPurchase(true));
        unlockPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private void dismissPopup(){
        if(null != unlockPopup){
            unlockPopup.dismiss();
        }
    }

    private void openPicture(ImgInfo imgInfo) {

        // Opens the picture without a reward entry.
        openPictureEditor(imgInfo, false);
    }

    private void openPictureEditor(ImgInfo imgInfo, boolean enterWithReward) {
        // Topic templates go to their own activity, started without a request code, so
        // onActivityResult does not see them; all other pictures go to NewToolPathActivity with
        // request code 1.
        if ("topic".equalsIgnoreCase(imgInfo.getTemplateType())) {
            TopicNewToolActivity.start(this, imgInfo.getId(), enterWithReward);
        } else {


            Intent intent = new Intent(ThemeActivity.this, NewToolPathActivity.class);
            intent.putExtra("svg_path", imgInfo.getId());
            intent.putExtra("enter_with_reward", enterWithReward);
            intent.putExtra("type_theme", true);

            intent.putExtra("pic_flag", picFlag);
            if ("topic_miqi".equals(picFlag)) {
                intent.putExtra("type_theme_mickey", true);
            }

            // onActivityResult checks only the result code, so this request code is not compared
            // there.
            ThemeActivity.this.startActivityForResult(intent, 1);
        }

        // The click is recorded for both editor paths.
        EventUtils.recordClickedItem(imgInfo, EventUtils.ClickPosition.TEMPLATE);
    }

    private void closeActivity(){
        finish();
    }

    private void startPurchase(boolean isStats) {

        // true comes from the unlock popup and records THEME_WINDOW; false comes from the buy bar
        // and records THEME.
        if (isStats) {
            EventUtils.purchaseSource = EventUtils.PurchaseSource.THEME_WINDOW;

        } else {
            EventUtils.purchaseSource = EventUtils.PurchaseSource.THEME;
        }

        // A new PurchaseBean is built on each call from the header values; onPurchaseResult reads
        // it back for tracking.
        selectedPurchase = new PurchaseBean();
        selectedPurchase.setPurchaseSku(String.valueOf(this.purchaseId));
        selectedPurchase.setThemeName(themeName);
        selectedPurchase.setPurchaseRealPrice(purchasePrice);
        selectedPurchase.setPurchaseContent(themeName);
        EventUtils.trackPurchase(this, "purchase_start", selectedPurchase);

        // Cleared so that a success from this purchase unlocks the theme rather than removing ads.
        removeAdFlow = false;
        PurchaseConfig.startWeChatPay(this, selectedPurchase, this);
    }

    @Override
    public void onThemeUnlocked() {
        // The flag changes at once. The presenter and adapter updates are posted to the UI thread,
        // so this method can be called from a payment callback thread.
        unlocked = true;

        runOnUiThread(() -> {
            presenter.unlockTheme(themeName);
            if (null != adapter) {
                adapter.setChargeEnabled(unlocked);
                adapter.notifyDataSetChanged();
            }
        });
    }



    @Override
    public void onPurchaseResult(int state ) {
        // 0 means success and 2 means cancel; any other state is logged as a failure.
        switch (state) {
            case 0:

                if (removeAdFlow) {
                    // Adds the price, truncated to int, to the stored total spend; for example,
                    // 12.9 adds 12.
                    AppPrefs.setUserTotalSpend(this, AppPrefs.getUserTotalSpend(this) + (int) selectedPurchase.getPurchaseRealPrice());
                    AppUtils.trackPurchase(this, selectedPurchase);
                    AppPrefs.setSpecialUser(this, true);

                    EventBus.getDefault().post(new MessageEvent<>(1002));
                    if (adPresenter != null) {
                        adPresenter.dismiss();
                    }
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    onThemeUnlocked();
                }

                EventUtils.trackPurchase(this, "purchase_success", selectedPurchase);
                // The success dialog appears for both an ad-removal purchase and a theme unlock.
                showMessageDialog(getString(R.string.string_33));
                break;

            case 2:
                EventUtils.trackPurchase(this, "purchase_cancel", selectedPurchase);
                break;

            default:
                EventUtils.trackPurchase(this, "purchase_failed", selectedPurchase);
                break;
        }
    }

    @Override
    public void hideBuyButton() {
        // Hides the buy bar and closes the unlock popup when it exists.
        buyLayout.setVisibility(View.GONE);
        dismissPopup();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Fast repeated clicks are dropped before anything is counted or tracked.
        if (AppUtils.isFastRepeatClick()) {

            return;
        }

        if (null != userProperty2) {
            userProperty2.setPic_taped(userProperty2.getPic_taped() + 1);
            EventUtils.setUserProperties(this, "pic_taped", userProperty2.getPic_taped());
        }

        ThemeMultipleItem item = (ThemeMultipleItem) adapter.getItem(position);
        // The thumbnail is taken from the item at position 0 on each tap, before the null check on
        // the tapped item, so the preview and saved work use the current header.
        ThemeMultipleItem headItem = (ThemeMultipleItem) adapter.getItem(0);
        if (null != headItem) {
            thumbnailUrl = headItem.header.thumbnail;
        }
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.theme_header_img_title:
                Intent intent = new Intent(ThemeActivity.this, PreViewImageActivity.class);
                intent.putExtra("theme_url", thumbnailUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                break;

            case R.id.cv_item:

                item.imgInfo.setEnterLocation("theme");

                EventUtils.trackEvent(this, "tap_pic", EventUtils.buildPicProperties(item.imgInfo));

                // An unlocked theme skips every sale-type check and opens the picture.
                if (unlocked) {
                    openPicture(item.imgInfo);
                    return;
                }

                // On that channel, PURCHASE pictures are changed to SUBSCRIPTION on the item
                // itself, so this tap and later taps follow the subscription path.
                if (ChannelUtils.isTaptapChannel(this)) {
                    if (item.imgInfo.getSaleType() == SaleType.PURCHASE) {
                        item.imgInfo.setSaleType(SaleType.SUBSCRIPTION);
                    }
                }
                // A PURCHASE picture in a locked theme opens the unlock popup for the whole theme.
                if (item.imgInfo.getSaleType() == SaleType.PURCHASE) {
                    showUnlockPopup();
                    return;
                }

                // A subscription picture not yet used, tapped by a non-special user. With the test
                // trigger on, a reward video starts directly only when the daily-first-show flag
                // is set and a reward is ready; otherwise the flag is set and the popup opens.
                // Example: on the first tap the flag is false, so the popup opens and the flag
                // becomes true; a later tap with an ad ready starts the video.
                if (!AppPrefs.isSpecialUser(this) && item.imgInfo.getSaleType() == SaleType.SUBSCRIPTION &&
                        item.imgInfo.getIsSubscriptionUsed() == 0) {
                    clickedPosition = position;
                    if (AdTestPrefs.isRewardPicTestTrigger(activityContext)) {
                        boolean isDailyFirstShow = AdTestPrefs.isRewardPicDailyFirstShow(activityContext);
                        boolean rewardReady = AdEligibility.isRewardReady(this);
                        if (isDailyFirstShow && rewardReady) {

                            startRewardForPic(item.imgInfo);
                        } else {
                            AdTestPrefs.setRewardPicDailyFirstShow(activityContext, true);

                            startPurchaseForPic(item.imgInfo);
                        }
                    } else {
                        startPurchaseForPic(item.imgInfo);
                    }
                    return;
                }
                // A share-type picture not yet shared starts a share, marks the picture as shared
                // on the item and through the presenter, and returns without opening it. The next
                // tap finds it shared and opens it.
                if (!AppPrefs.isSpecialUser(this) && item.imgInfo.getSaleType() == SaleType.SHARE && !item.imgInfo.getIsShare()) {
                    if (null != presenter) {
                        presenter.shareTheme(this, shareImg, themeName);
                        item.imgInfo.setIsShare(true);
                        presenter.markPicShared(item.imgInfo);
                        // Tells onStop to refresh the grid once the share screen has taken over.
                        pendingAction = 1;
                        splashAllowed = true;
                    }
                    return;
                }
                openPicture(item.imgInfo);
                break;

            case R.id.rl_link:
                AppLog.logError(item.themeId);
                // For action 1 only "topic_miqi" does anything; other theme ids are ignored.
                if (item.link.action == 1) {
                    if ("topic_miqi".equals(item.themeId)) {
                        MickeyActivity.start(this, "button_other");
                    }

                } else {
                    if ("topic_tusezhanyi".equals(item.themeId)) {

                        DsWebViewActivity.start(this, "theme");
                    } else if ("topic_miqi".equals(item.themeId)) {

                        String mickeyShopUrl = NetworkUtils.getMickeyShopUrl();
                        EventUtils.trackEvent(this, "taskreward_activity_shop", "location", "theme", "url", mickeyShopUrl);

                        WebViewActivity.launch(this, mickeyShopUrl);
                    } else {

                        EventUtils.trackEvent(this, "theme_link", "theme_name", themeName, "link_name", item.link.url);

                        WebViewActivity.launch(this, item.link.url);
                    }
                }
                break;

            case R.id.voice1_lottie:
                // The view is looked up by position and may be null for a row that is not laid
                // out; playVoice ignores null.
                LottieAnimationView animationView1 = (LottieAnimationView)adapter.getViewByPosition(recyclerView, position, R.id.voice1_lottie);
                playVoice(animationView1, item.imgInfo.getAudio1());

                EventUtils.trackVoiceButtonClick(this, item.imgInfo, 1, "menu");
                break;
            case R.id.voice2_lottie:

                // The second voice plays only for painted status 2. Otherwise the hint view fades
                // in over 300 ms, fades out after 1.5 s, and no tracking is sent.
                if (item.imgInfo.getIsPainted() != 2) {
                    View toastView = adapter.getViewByPosition(recyclerView, position, R.id.tv_theme_unFinish);
                    if (null != toastView) {

                        toastView.animate().alpha(1f).setDuration(300).start();

                        toastView.postDelayed(() -> toastView.animate().alpha(0f).setDuration(300).start(), 1500);
                    }
                    break;
                }

                LottieAnimationView animationView2 = (LottieAnimationView)adapter.getViewByPosition(recyclerView, position, R.id.voice2_lottie);
                playVoice(animationView2, item.imgInfo.getAudio2());

                EventUtils.trackVoiceButtonClick(this, item.imgInfo, 2, "menu");
                break;
            default:
                break;
        }
    }

    /**
     * Stores the picture and the TEMPLATE_SIMPLE category so grantReward can open the picture once
     * the video completes. When no video is ready, a toast appears and a load is requested, and
     * the stored picture waits for a later video.
     */
    public void startRewardForPic(ImgInfo imgInfo) {
        pendingImg = imgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;

        EventUtils.trackRewardTrigger(this, "pic");
        AppUtils.trackAdjustEvent("882kak");

        if (AdEligibility.isRewardReady(this)) {
            AdEligibility.show(this, AdType.REWARD_VIDEO);
        } else {
            AppUtils.showShortToast(getString(R.string.string_12));
            AdEligibility.load(this, AdType.REWARD_VIDEO);
        }
    }

    /**
     * Shows the reward popup instead of a video; its buttons come back to onClick. The PIC source
     * and the picture name are recorded for purchase tracking.
     */
    public void startPurchaseForPic(ImgInfo imgInfo) {
        pendingImg = imgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;

        EventUtils.purchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.picId = imgInfo.getName();

        if (adPresenter == null) {
            adPresenter = new RewardPopupHelper<>(this, this);
        }
        adPresenter.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // The picture is set after the popup is shown.
        adPresenter.setImgInfo(imgInfo);
    }

    private void grantReward(){

        if (adPresenter != null) {
            adPresenter.dismiss();
        }
        // rewardCategory is cleared after the first grant, so a second call for the same video
        // finds it null and does not reopen the editor. pendingImg is kept but has no effect
        // without a category.
        if (rewardCategory != null && pendingImg != null) {

            if (rewardCategory == RewardCategory.TEMPLATE_SIMPLE) {
                // Marks the picture as used, so later taps no longer match the unused-subscription
                // check and open it directly.
                pendingImg.setIsSubscriptionUsed(1);
                EventUtils.trackEvent(this, "reward_pic", EventUtils.buildPicProperties(pendingImg));

                refreshItem(clickedPosition);

                // Opens the editor with enterWithReward set to true.
                openPictureEditor(pendingImg, true);
            }
            rewardCategory = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The base class handles back first; only when it returns false does this activity
            // finish. Other keys return false without calling super.
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
            closeActivity();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        AppLog.logError("onDestroy_theme");
        // Unregisters and closes both popups before the base class tears down.
        EventBus.getDefault().unregister(this);
        dismissPopup();
        if (adPresenter != null) {
            adPresenter.dismiss();
        }

        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (null == event) {
            return;
        }
        switch (event.getCode()) {
            // Code 1015 finishes this activity; every other code is ignored.
            case 1015:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * -1 means nothing pending, 1 a picture share from the grid and 2 a toolbar share.
     */
    public int pendingAction = -1;

    @Override
    public void onStop() {
        super.onStop();

        // Both share kinds set splashAllowed and reset the value; a picture share also refreshes
        // the grid so the shared picture rebinds with its new share flag.
        if (pendingAction == 1) {
            if (null != adapter) {

                adapter.notifyDataSetChanged();
            }
            splashAllowed = true;
            pendingAction = -1;
        }
        if (pendingAction == 2) {
            splashAllowed = true;
            pendingAction = -1;
        }
    }


}
