/*
 * Runs the app's main home screen: a four-page view pager with a bottom tab bar, and on top of it
 * the popups, ads, purchases, promotion ("push") icon and upgrade prompt. initData registers with
 * EventBus and handles deep links, initViews builds the views, tabs and background fetches, and
 * onMessageEvent lets other screens switch tabs, refresh pages or open popups through numbered
 * event codes. Network callbacks run off the main thread and hand their results back through
 * rootLayout.post or the inherited messageHandler. Ad and purchase callbacks read rewardCategory
 * and the inherited selectedPurchase when their results arrive, and onDestroy releases what the
 * earlier steps set up.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterViewPager;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PushAppBean;
import com.obtetro.coloringbynumber.database.SocialEventBean;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;
import com.obtetro.coloringbynumber.fragment.UserLibraryFragment;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.jsonBean.PicGiftBean;
import com.obtetro.coloringbynumber.jsonBean.UpgradeConfig;
import com.obtetro.coloringbynumber.logIn.ReportUtil;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.service.DownloadService;
import com.obtetro.coloringbynumber.skin.MainBottomTab;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.DisallowScrollPager;
import com.priletec.ads.AdController;
import com.tencent.bugly.crashreport.CrashReport;

import app.fragment.BaseLazyFragment;
import app.fragment.ShareFragment;
import app.fragment.StoryFragment;

import app.calendar.CalendarFragment;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.config.ApiClient;
import app.config.ApiUrls;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import io.reactivex.Observable;
import io.reactivex.Observer;

import payment.AdStateListener;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.gif.GifOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import pl.droidsonroids.gif.GifImageView;

import ads.AdCallback;
import ads.AdEligibility;

import social.SocialFragment;

import startup.StartupTask;

import app.util.AbTestConfig;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.DateUtils;
import app.util.GameConfig;
import app.util.HttpClient;
import app.util.NetworkUtils;
import app.util.RequestFactory;
import app.util.AppLog;

import app.popup.AgeSelectPopup;
import app.popup.BestWeekPopup;
import app.popup.GiftOwnedPopup;
import app.popup.JoinUsPopup;
import app.popup.RateUsPopup;
import app.popup.GiftPopup;
import app.popup.HintGiftPopup;
import app.popup.UpgradePopup;
import app.popup.BestWeekHomePopup;
import app.popup.BestWeekImagePopup;

import listener.PurchaseListener;
import app.listener.ShareListener;

import com.obtetro.coloringbynumber.GlideApp;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import config.ApiConfig;

/**
 * The activity is its own click listener, ad callback, purchase listener and ad state listener, so
 * store, push and ad flows all report back to this instance.
 */
public class TemplateActivity extends BaseActivity implements View.OnClickListener, AdCallback, PurchaseListener, AdStateListener {
    public ImageView storeIcon;
    public ImageView pushIcon;
    public DisallowScrollPager viewPager;
    public MainBottomTab bottomTab;
    public RelativeLayout rootLayout;
    public TemplateMainFragment templateFragment;
    public SocialFragment communityFragment;
    public StoryFragment homeFragment;
    public UserLibraryFragment libraryFragment;
    public CalendarFragment tabFragment;
    /**
     * Non-null only while the share overlay from showCommunityFragment is attached; onKeyDown and
     * removeOverlayFragment check it to decide whether there is an overlay to remove.
     */
    public ShareFragment overlayFragment; //载体Fragment
    /**
     * Page order is template, story, community or calendar, then library. A tab's position equals
     * its index here, and the tab listener relies on positions 1, 2 and 3 being those pages.
     */
    public ArrayList<BaseLazyFragment> fragments;
    public HintGiftPopup signInPopup;
    public GiftOwnedPopup noticePopup;
    public GiftPopup giftPopup;
    public JoinUsPopup tipPopup;
    public UpgradePopup upgradePopup;
    public PopupWindow bonusPopup;
    public PopupWindow pushPopup;
    public LottieAnimationView bestWeekView;
    public LottieAnimationView storeLottie;
    public Call navConfigCall;
    public Call updateCall;
    /**
     * Refilled by filterPushList with only activated promotions whose package is not installed and
     * which are unfinished and still within their stale-day window.
     */
    public List<PushAppBean> pushBeans;
    public DownloadResultReceiver downloadReceiver;
    /**
     * Set by loadPushIcon and cleared by markPushFinished, so the finish step runs at most once
     * for each loaded icon even when the user keeps tapping.
     */
    public boolean pushIconLoaded;
    /**
     * Driven by DownloadResultReceiver broadcasts; while true, startDownload shows a toast instead
     * of starting the download service again.
     */
    public boolean downloading;
    public AlertDialog quitDialog;
    public RewardCategory rewardCategory;
    /**
     * Counts push icon taps in this activity instance; onClick compares it with pushClickLimit.
     */
    public int pushTapCount = 0;
    public boolean communityMode;
    /**
     * When false, the next selection of tab 2 keeps the open type and reason an event has just set
     * instead of overwriting them with 1. onTabSelected then sets it back to true.
     */
    public boolean shareTabEnabledFlag = true;
    /**
     * Set by showStoreAfterPurchase; handlePurchase clears it and dismisses the template page's
     * reward popup.
     */
    public boolean refreshPending; //需要刷新，补充刷新hintCount显示
    /**
     * Set only on the first weeks card activation; handlePurchase then shows the week card popup
     * in place of the usual message dialog.
     */
    public boolean weeksCardPending; //标识上一次购买是周卡
    /**
     * Formats and parses the bonus image activeTime and updateTime strings; the fixed English
     * locale keeps this independent of the device language.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Index into pushBeans that every push step reads: icon, card, download and finish.
     */
    public int pushIndex = 0;
    /**
     * The default of 3 is replaced by the current bean's clickTimes when message 169 is handled.
     */
    public int pushClickLimit = 3;//推送点击次数上限


    public static void startTemplate(Context context) {
        context.startActivity(new Intent(context, TemplateActivity.class));
    }

    public static void startTemplateWithDelay(Context context, int delayRefresh) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("delay", delayRefresh);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    public void initData() {
        GameConfig.setLaunchFlag(false);
        EventBus.getDefault().register(this);
        if (AppUtils.isLowStorage(3))
            showStorageFullDialog();
        handleDeepLink();
        StartupTask.run();
    }

    /**
     * Listens on the local action "DOWNLOAD_BROADCAST" that DownloadResultReceiver parses. It is
     * registered from handleSplashMessage, that is, only after at least one promotion survived
     * filtering.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadResultReceiver();
        IntentFilter filter = new IntentFilter("DOWNLOAD_BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    /**
     * Accepts only ACTION_VIEW intents whose data host is "colorbynumber". The bonusType query
     * parameter picks the flow, and bonusId names one image for the "pic" flow. Any exception is
     * reported through CrashReport.postCatchedException instead of being thrown.
     */
    private void handleDeepLink() {
        try {
            Intent intent = getIntent();
            if (!Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) return;
            Uri data = intent.getData();
            if (data == null || !"colorbynumber".equalsIgnoreCase(data.getHost())) return;
            String bonusType = data.getQueryParameter("bonusType");
            String bonusId = data.getQueryParameter("bonusId");
            if ("gift".equalsIgnoreCase(bonusType)) {
                //连续签到礼物
                if (GameConfig.getSignInGiftState() == 0) {
                    // Only a gift link that arrives while the state is 0 shows the sign-in popup.
                    // Setting the state to 1 first sends every later gift link to
                    // showBonusNotice(false).
                    GameConfig.setSignInGiftState(1);
                    showSignInPopup();
                } else {
                    showBonusNotice(false);
                }
            } else if ("pic".equalsIgnoreCase(bonusType)
                    || "allpic".equalsIgnoreCase(bonusType)) {
                //单张图 || 活动全部图片
                loadBonusPics(bonusType, bonusId);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

    }

    @Override
    public void initViews() {
        EventUtils.trackEvent(this, "enter_home");
        EventUtils.currentPage = "home";
        rootLayout = findViewById(R.id.template_rl);
        viewPager = findViewById(R.id.template_view_pager);
        bottomTab = findViewById(R.id.main_tabs);
        storeIcon = findViewById(R.id.store_iv);
        pushIcon = findViewById(R.id.push_img);
        // The share mask button appears only when AppPrefs enables it, and it opens the web
        // activity with the source "activeButton".
        if (AppPrefs.isShowMaskActivity()) {
            ImageView ivShare = findViewById(R.id.iv_share_mask);
            ivShare.setVisibility(View.VISIBLE);
            ivShare.setOnClickListener(v -> DsWebViewActivity.start(TemplateActivity.this, "activeButton"));
        }

        // The floating weekly entry either plays a Lottie animation loaded from the stored URL,
        // looping forever with a repeat count of -1, or loads a static image through Glide,
        // depending on the stored float type.
        if (AppPrefs.isBestWeekFloat()) {
            bestWeekView = findViewById(R.id.lottie_best_week);
            bestWeekView.setVisibility(View.VISIBLE);
            if ("lottie".equals(AppPrefs.getBestWeekFloatType())) {
                bestWeekView.setAnimationFromUrl(AppPrefs.getBestWeekFloatUrl());
                bestWeekView.setRepeatCount(-1);
                bestWeekView.playAnimation();
            } else {
                GlideApp.with(this).load(AppPrefs.getBestWeekFloatUrl()).into(bestWeekView);
            }
            bestWeekView.setOnClickListener(v -> BestWeekActivity.launch(TemplateActivity.this, "activeButton"));
        }
        if (isStoreEnabled()) {
            storeLottie = findViewById(R.id.store_lottie);
            updateShopIcon(storeIcon, storeLottie);
            storeIcon.setOnClickListener(this);
        }
        pushIcon.setOnClickListener(this);
        // Compares today's formatted date with the last stored one, so the red dots are set once
        // per calendar day. The first open of a day stores the date and sets both dots; a second
        // open on the same day skips the block.
        String today = DateUtils.formatDate(System.currentTimeMillis());
        if (!today.equals(AppPrefs.getLastOpenDateUi(this))) {
            //上次非当天
            AppPrefs.setLastOpenDateUi(this, today);
            //每日第一次进入首页，提供提示
            AppPrefs.setCalendarDayRedDot(this, true);
            AppPrefs.setThemeDayRedDot(this, true);
        }
        // Starts the promotion fetch before the tabs exist. Its result arrives later,
        // asynchronously, through messageHandler.
        fetchPushConfig();
        setupTabs();
        checkBackAd(false);
        // The push icon starts hidden; showPushIcon reveals it when message 169 is handled.
        hidePushIcon();
        loadAds();
        // The entry block is shown only when both NetworkUtils checks pass. Its dot visibility
        // comes from NetworkUtils.isMickeyDotShown, and event 1009 calls refreshMickeyGif again
        // later.
        if (NetworkUtils.isMickeyEnabled() && NetworkUtils.isMickeyTaskOn()) {
            RelativeLayout rl = findViewById(R.id.rl_mickey_enter);
            rl.setVisibility(View.VISIBLE);
            mickeyGifView = findViewById(R.id.gif_mickey);
            mickeyGifView.setOnClickListener(
                    v -> MickeyActivity.start(TemplateActivity.this.activityContext, "button_A")
            );
            shopIconView = findViewById(R.id.iv_mickey_dot);
            shopIconView.setVisibility(NetworkUtils.isMickeyDotShown() ? View.VISIBLE : View.GONE);
            refreshMickeyGif();
        }
        ReportUtil.prepare();
        fetchUpdateConfig();
        // An age index of -1 triggers the age selection popup. Posting it to rootLayout defers the
        // popup until the root view is attached and can anchor a PopupWindow.
        if (GameConfig.getAgeIndex() == -1)
            rootLayout.post(() -> new AgeSelectPopup(this).showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0));
    }

    /**
     * A community user type of 0 is reported as -2 and stored as -1, so the report happens only
     * once. Only type 1 enables community mode, which puts SocialFragment in place of
     * CalendarFragment at position 2.
     */
    private void setupTabs() {
        int mode = AbTestConfig.getCommunityUserType();
        if (mode == 0) {
            EventUtils.setUserProperties(TemplateActivity.this.activityContext, "communityUserType", -2);
            AbTestConfig.setCommunityUserType(-1);
        }
        communityMode = mode == 1;
        // A limit of 4 with four pages keeps every page fragment alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(4);
        bottomTab.setTabMode(TabLayout.MODE_FIXED);
        bottomTab.setTabGravity(TabLayout.GRAVITY_FILL);
        templateFragment = new TemplateMainFragment();
        libraryFragment = new UserLibraryFragment();
        fragments = new ArrayList<>();
        fragments.add(templateFragment);
        homeFragment = StoryFragment.newInstance();
        fragments.add(homeFragment);
        if (communityMode) {
            communityFragment = SocialFragment.newInstance("", 6);
            fragments.add(communityFragment);
        } else {
            tabFragment = CalendarFragment.newInstance();
            fragments.add(tabFragment);
        }
        fragments.add(libraryFragment);
        AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager(), 1, fragments);
        viewPager.setAdapter(adapter);
        bottomTab.setupWithViewPager(viewPager);
        // communityMode is passed so the tab icons match whichever fragment sits at position 2.
        bottomTab.loadGifs(getAssets(), communityMode);
        bottomTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting any tab calls releaseRecycler on every page, not only the current
                // one.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) != null) {
                        fragments.get(i).releaseRecycler();
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swaps in the selected GIF and restarts it. Icon views, title views and both GIF
                // lists are all indexed by tab position.
                int tabPosition = tab.getPosition();
                GifImageView giv = bottomTab.tabIconViews.get(tabPosition);
                TextView tv = bottomTab.tabTitleViews.get(tabPosition);
                giv.setImageDrawable(bottomTab.selectedGifs.get(tab.getPosition()));
                bottomTab.selectedGifs.get(tab.getPosition()).start();
                tv.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
                if (tabPosition == 1) {
                    //story tab
                    ImageView ivHint = bottomTab.tabRedDotViews.get(0);
                    // Red-dot views are indexed one lower than tab positions: index 0 belongs to
                    // the story tab at position 1, and index 1 to the daily tab at position 2.
                    // Hiding a visible dot also clears its stored daily flag, so the dot stays off
                    // until the next day's first open.
                    if (ivHint.getVisibility() == View.VISIBLE) {
                        AppPrefs.setThemeDayRedDot(TemplateActivity.this, false);
                        ivHint.setVisibility(View.GONE);
                    }
                    EventUtils.trackEvent(TemplateActivity.this, "check_story");
                }
                if (tabPosition == 2) {
                    //daily tab
                    if (communityMode) {
                        //community tab
                        if (communityFragment != null && shareTabEnabledFlag) {
                            // Open type 1 and reason 1 apply only to a plain tab tap. If tab 2 is
                            // already selected when an event clears the flag, this callback does
                            // not fire, and the flag stays false until the next selection.
                            communityFragment.setSocialOpenType(1);
                            communityFragment.setReason(1);
                        }
                        shareTabEnabledFlag = true;
                        EventUtils.trackEvent(TemplateActivity.this, "check_community");
                    } else {
                        EventUtils.trackEvent(TemplateActivity.this, "check_daily");
                        ImageView ivHint = bottomTab.tabRedDotViews.get(1);
                        if (ivHint.getVisibility() == View.VISIBLE) {
                            AppPrefs.setCalendarDayRedDot(TemplateActivity.this, false);
                            ivHint.setVisibility(View.GONE);
                        }
                    }
                } else {
                    isStoreEnabled();
                }

                if (tabPosition == 3) {
                    EventUtils.trackEvent(TemplateActivity.this, "check_artwork");
                    if (libraryFragment != null)
                        libraryFragment.refreshPicCountState();
                }
                // Banner autoplay runs only while the template page at position 0 is selected.
                if (tabPosition != 0) {
                    if (templateFragment != null)
                        templateFragment.stopBannerAutoPlay();
                } else {
                    if (templateFragment != null)
                        templateFragment.startBannerAutoPlay();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected: restores the unselected GIF and text color at the same
                // position.
                int tabPosition = tab.getPosition();
                GifImageView giv = bottomTab.tabIconViews.get(tabPosition);
                TextView tv = bottomTab.tabTitleViews.get(tabPosition);
                giv.setImageDrawable(bottomTab.unselectedGifs.get(tab.getPosition()));
                bottomTab.unselectedGifs.get(tab.getPosition()).start();
                tv.setTextColor(getResources().getColor(R.color.main_tab_text_un_select_color));
            }
        });
    }

    /**
     * Returns early for special users, a flag that ad-removing purchases set in handlePurchase. It
     * also returns unless forced, either by the argument or by the "show_back_interstitial_ad"
     * intent extra, and when the back ad is disabled. The trigger is tracked before readiness is
     * checked, so it is logged even when no interstitial is ready.
     */
    private void maybeShowBackAd(boolean force) {
        if (AppPrefs.isSpecialUser(this)) {
            return;
        }
        boolean forceFromIntent = getIntent().getBooleanExtra("show_back_interstitial_ad", false);
        if (!force && !forceFromIntent) {
            return;
        }
        if (!AdEligibility.isBackAdEnabled()) {
            return;
        }
        EventUtils.trackInterstitialTrigger(this, "out");
        AppUtils.trackAdjustEvent("q4yidk");
        if (AdEligibility.isInterstitialReady(this)) {
            AdEligibility.show(this, AdType.INTERSTITIAL);
        }
    }

    /**
     * An empty string, which fetchPushConfig passes on failure, loads the stored beans from the
     * database; any other text is parsed as a JSON array of PushAppBean. This runs on the OkHttp
     * callback thread, so when at least one bean survives filtering it sends message 169, and the
     * view work happens in handleSplashMessage.
     */
    private void loadPushList(String json) {
        List<PushAppBean> pushAppBeans = null;
        if (json != null && json.isEmpty())
            pushAppBeans = new ArrayList<>(GreenDaoUtils.queryPushAppBeanAll());
        else {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<PushAppBean>>() {
            }.getType();
            pushAppBeans = gson.fromJson(json, listType);
        }
        if (pushAppBeans != null && pushAppBeans.size() > 0) {
            filterPushList(pushAppBeans);
            if (pushBeans != null && pushBeans.size() > 0) {
                EventUtils.trackEvent(this, "nt_start", "nt_id", pushBeans.get(0).getAppId());
                messageHandler.sendEmptyMessage(169);
            }
        }
    }

    /**
     * Clears pushBeans and refills it. Beans that are not activated, or whose package is already
     * installed, are skipped. A bean with no stored row is saved with finish flag "0", the current
     * time and a random picture from its list. A stored bean is kept only if its finish flag is
     * not "1" and its age in whole days is below its stale days.
     */
    private void filterPushList(List<PushAppBean> pushAppBeans) {
        if (pushBeans == null) pushBeans = new ArrayList<>();
        pushBeans.clear();
        int size;
        if (pushAppBeans.size() > 0) {
            for (PushAppBean bean : pushAppBeans) {
                String value = null;
                boolean activate = bean.isActivate();
                if (activate) {
                    PushAppBean appBean = GreenDaoUtils.queryPushAppBean(bean.getAppId());
                    boolean exists = AppUtils.isAppInstalled(this, bean.getPackageName());
                    if (exists) {
                        continue;
                    }
                    if (appBean == null) {
                        bean.setIsFinishFlag("0");
                        int num = bean.getPushPicture().size();
                        int index = new Random().nextInt(num);
                        bean.setUpdateTime(System.currentTimeMillis());
                        bean.setDialogPicture(bean.getPushPicture().get(index).getPictureUrl());
                        GreenDaoUtils.insertOrReplacePushAppBean(bean);
                        pushBeans.add(bean);
                    } else {
                        String finishFlag = appBean.getIsFinishFlag();
                        boolean finished = finishFlag != null && "1".equals(finishFlag);
                        // Integer division drops partial days. An update time 3.5 days ago gives
                        // 302,400,000 / 86,400,000 = 3, so the bean is dropped when staleDays is 3
                        // and kept when it is 4.
                        int deltaDay = (int) ((System.currentTimeMillis() - appBean.getUpdateTime()) / (24 * 60 * 60 * 1000));
                        if (!finished && deltaDay < appBean.getStaleDays()) {
                            // A changed version picks a new random dialog picture and saves it
                            // together with the new version.
                            if (!bean.getVersion().equals(appBean.getVersion())) {
                                size = bean.getPushPicture().size();
                                value = bean.getPushPicture().get(new Random().nextInt(size)).getPictureUrl();
                                appBean.setDialogPicture(value);
                                appBean.setVersion(bean.getVersion());
                                GreenDaoUtils.updatePushAppBean(appBean);
                            }
                            // The stored appBean is added, not the fetched bean, so later steps
                            // read the saved dialog picture and finish flag.
                            pushBeans.add(appBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * loadPushList sends 169 only after pushBeans is non-empty. The icon is shown and loaded only
     * when the current bean has a push icon, but the download receiver is registered either way.
     */
    @Override
    public void handleSplashMessage(@NotNull Message msg) {
        super.handleSplashMessage(msg);
        if (msg.what == 169) {
            pushClickLimit = pushBeans.get(pushIndex).getClickTimes();
            if (pushBeans.get(pushIndex).getPushIcon() != null) {
                showPushIcon();
                loadPushIcon();
            }
            registerDownloadReceiver();
        }
    }

    /**
     * A null or empty path does nothing. Otherwise the path goes to the template page and, when it
     * exists, the calendar page, and EventBus code 1000 notifies other listeners. Event 1015 and
     * the "change_template_color" extra in onNewIntent both lead here.
     */
    public void changeTemplateColor(String svgPath) {
        if (TextUtils.isEmpty(svgPath)) {
            return;
        }
        if (templateFragment != null)
            templateFragment.applyQuery(svgPath);
        if (tabFragment != null)
            tabFragment.changeTemplateColor(svgPath);
        EventBus.getDefault().post(new MessageEvent<>(1000));
    }

    /**
     * The calendar page refreshes only while visible; the template and library pages refresh
     * regardless.
     */
    public void refreshAllFragments() {
        if (templateFragment != null)
            templateFragment.reloadFragments();
        if (tabFragment != null && tabFragment.isVisible()) tabFragment.refreshData();
        if (libraryFragment != null) libraryFragment.refreshPicCountState();
    }

    /**
     * Before switching tabs, points the community page back at its index route with open type 2
     * and reason 9.
     */
    public void openTab(int index) {
        if (communityFragment != null) {
            communityFragment.setSocialOpenType(2);
            communityFragment.reloadUrl(ApiConfig.getSocialHost() + "/#/index", 9);
        }
        setCurrentTab(index);
    }


    /**
     * Like showGiftPopup and showBonusDialog, this builds a new popup on every call and posts it
     * to the root layout's queue, so it shows on the main thread after pending layout work.
     */
    public void showCardPopup(String pictureUrl) {
        if (rootLayout != null)
            rootLayout.post(() -> {
                BestWeekImagePopup bestWeekImagePopup = new BestWeekImagePopup(TemplateActivity.this, pictureUrl);
                bestWeekImagePopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
            });
    }

    public void showGiftPopup() {
        if (rootLayout != null)
            rootLayout.post(() -> {
                BestWeekPopup bestWeekPopup = new BestWeekPopup(TemplateActivity.this);
                bestWeekPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
            });
    }

    public void showBonusDialog(boolean isAllImage) {
        if (rootLayout != null)
            rootLayout.post(() -> {
                BestWeekHomePopup bestWeekHomePopup = new BestWeekHomePopup(TemplateActivity.this, isAllImage);
                bestWeekHomePopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
            });
    }

    /**
     * Stores the category first, because onAdComplete and onAdClosed read rewardCategory to decide
     * what to grant and which event names to track.
     */
    public void watchRewardAd(RewardCategory category) {
        //show ad
        rewardCategory = category;
        AdEligibility.show(this, AdType.REWARD_VIDEO);
    }

    /**
     * Passes this activity as the listener for store clicks, reward requests and purchase results.
     */
    public void openStore(boolean isShowHint) {
        // store ui
        showPurchaseWindow(rootLayout, this, this, isShowHint, this);
    }

    /**
     * refreshPending makes the next handled purchase dismiss the template page's reward popup.
     */
    public void showStoreAfterPurchase() {
        refreshPending = true;
        openStore(false);
    }

    /**
     * The popup is built once and reused, so its card image and click listener come from the first
     * call's pictureUrl and listener. The loading text shows when the Glide load fails and hides
     * when it succeeds. Both callbacks return false, so Glide still handles the target as usual.
     */
    public void showPushCard(RelativeLayout rl_main, View.OnClickListener onClickListener, String pictureUrl) {
        if (TextUtils.isEmpty(pictureUrl))
            return;
        // The tracked card id is the last path segment of the picture URL.
        EventUtils.trackEvent(this, "nt_show_card", "nt_id", pushBeans.get(pushIndex).getAppId(), "nt_card_id", Uri.parse(pictureUrl).getLastPathSegment());
        if (pushPopup == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(this);
            View pushPopup_view = mLayoutInflater.inflate(R.layout.popupwindow_push, null);
            pushPopup_view.findViewById(R.id.push_dismiss_iv).setOnClickListener(onClickListener);
            ImageView mutual_linearLayout = pushPopup_view.findViewById(R.id.push_linearLayout);
            TextView tvLoading = pushPopup_view.findViewById(R.id.push_loading_tv);
            mutual_linearLayout.setOnClickListener(onClickListener);
            GlideApp.with(this)
                    .load(RequestFactory.buildRequest(pictureUrl))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            tvLoading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            tvLoading.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(mutual_linearLayout);
            pushPopup = new PopupWindow(pushPopup_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Disabling clipping lets the full-size popup extend beyond the screen bounds.
            pushPopup.setClippingEnabled(false);
            pushPopup.setAnimationStyle(R.style.anim_popupWindow);
        }

        pushPopup.showAtLocation(rl_main, Gravity.NO_GRAVITY, 0, 0);
    }

    public void refreshTemplateFragment() {
        if (templateFragment != null)
            templateFragment.reloadTemplateFragments();
    }

    /**
     * The bottom tab is hidden while the share overlay covers fl_fragment, and only onShareDestroy
     * shows it again. commitAllowingStateLoss lets the transaction run even after state has been
     * saved.
     */
    public void showCommunityFragment(long templateId, String authorId) {
        bottomTab.setVisibility(View.INVISIBLE);
        overlayFragment = ShareFragment.newInstance(templateId, authorId, 0, 0, false, false, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, overlayFragment).commitAllowingStateLoss();
        overlayFragment.setListener(new ShareListener() {
            @Override
            public void onNextClick() {
            }

            @Override
            public void onShareClose() {
                removeOverlayFragment();
            }

            @Override
            public void onShareDestroy() {
                bottomTab.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSocialClick(String moduleId) {
                try {
                    // The topic route carries the module id twice, as module_id and inside the
                    // completed-picture share address. Code 1024 reaches this activity's
                    // onMessageEvent, which loads the route in the community page and switches to
                    // tab 2.
                    String url = ApiConfig.getSocialHost() + "/#/topic/6?module_id=" + moduleId + "&pic_share=http://res.app.example/resource/paintly/complete/" + moduleId + "_ok.jpg";
                    AppLog.logMessage("DEV==social==share", url);
                    EventBus.getDefault().post(new MessageEvent<>(1024, new SocialEventBean(url, 4, moduleId)));
                    removeOverlayFragment();
                } catch (Exception e) {
                    AppLog.logMessage("DEV==social==share", e.getMessage());
                }
            }

            @Override
            public void onCommentClick(String url) {
                try {
                    // Code 1025 is handled by onMessageEvent, which always passes reason 5 to the
                    // community page whatever the bean carries.
                    String url1 = url + "?from_game=true";
                    AppLog.logMessage("DEV==social==share", url1);
                    EventBus.getDefault().post(new MessageEvent<>(1025, new SocialEventBean(url1, 5)));
                    removeOverlayFragment();
                } catch (Exception e) {
                    AppLog.logMessage("DEV==social==share", e.getMessage());
                }
            }
        });
    }

    /**
     * Nulling the field stops onKeyDown from treating the overlay as still open.
     */
    public void removeOverlayFragment() {
        if (overlayFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(overlayFragment).commitAllowingStateLoss();
            overlayFragment = null;
        }
    }

    public void consentDialog() {
        AdEligibility.showConsent(TemplateActivity.this);
    }

    /**
     * Handles taps on the store icon, the push icon, the push card popup's buttons and the
     * purchase cancel button, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_iv:
                EventUtils.purchaseSource = EventUtils.PurchaseSource.STORE;
                EventUtils.trackEvent(this, "check_store", "sd_icon_id", "home");
                showPurchaseWindow(rootLayout, this, this, true, this);
                break;
            case R.id.push_img:
                // Icon taps are ignored while the push card or the store popup is already open.
                if ((pushPopup != null && pushPopup.isShowing())
                        || (storePopup != null && storePopup.isShowing())) {
                    return;
                }
                String iconName = Uri.parse(pushBeans.get(pushIndex).getPushIcon()).getLastPathSegment();
                EventUtils.trackEvent(this, "nt_tap_icon", "nt_id", pushBeans.get(pushIndex).getAppId(), "nt_icon_id", iconName);
                //点击次数达到上限后隐藏
                pushTapCount++;
                // For example, with clickTimes 2 the second tap reaches the limit.
                // markPushFinished then saves finish flag "1", so filterPushList drops the
                // promotion next time it runs. The card is still shown for that tap.
                if (pushTapCount >= pushClickLimit && pushIconLoaded) {
                    markPushFinished();
                }
                String url = pushBeans.get(pushIndex).getDialogPicture();
                showPushCard(rootLayout, this, url);
                break;
            case R.id.push_dismiss_iv:
                if (pushPopup != null && pushPopup.isShowing()) {
                    pushPopup.dismiss();
                }
                break;
            case R.id.push_linearLayout:
                // Without network a toast is shown and nothing else happens. If permission is
                // missing, checkStoragePermission requests it and returns false, and
                // onRequestPermissionsResult picks up the same download flow.
                if (!AppUtils.isNetworkAvailable(this)) {
                    AppUtils.showShortToast(R.string.string_28);
                    return;
                }//无存储权限则函数内直接申请权限
                if (checkStoragePermission()) {
                    if (pushIconLoaded) {
                        markPushFinished();
                    }
                    startDownload(pushBeans.get(pushIndex).getApkUrl());
                    if (pushPopup != null && pushPopup.isShowing()) {
                        pushPopup.dismiss();
                    }
                }
                break;
            case R.id.purchase_cancel_iv:
                if (storePopup != null && storePopup.isShowing()) {
                    storePopup.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The null check covers calls that arrive before initViews has assigned viewPager.
     */
    public void setCurrentTab(int tab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tab);
        }
    }

    /**
     * The card tap is tracked even when a download is already running. The APK URL goes to
     * DownloadService as intent data, and DownloadResultReceiver updates downloading from the
     * service's broadcasts.
     */
    public void startDownload(String apkUrl) {
        String dialogPicture = pushBeans.get(pushIndex).getDialogPicture();
        EventUtils.trackEvent(this, "nt_tap_card", "nt_id", pushBeans.get(pushIndex).getAppId(), "nt_card_id", Uri.parse(dialogPicture).getLastPathSegment());
        if (downloading) {
            AppUtils.showShortToast(R.string.string_29);
            return;
        }
        AppUtils.showShortToast(R.string.string_30);
        Intent intent = new Intent(this, DownloadService.class);
        intent.setData(Uri.parse(apkUrl));
        startService(intent);
    }

    public void resetStoreUi() {
        if (storeLottie != null) storeLottie.pauseAnimation();
        if (storePopup != null && storePopup.isShowing()) {
            storePopup.dismiss();
        }
    }

    /**
     * Back presses are consumed in this order: the notice, gift and tip popups; then the upgrade
     * popup, which is consumed without being dismissed, so back cannot close it; then the base
     * class, the message dialog, the store, week card and bonus popups, the template reward popup,
     * the library page and the share overlay. The quit dialog comes last.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (noticePopup != null && noticePopup.isShowing()) {
                noticePopup.dismiss();
                return true;
            }
            if (giftPopup != null && giftPopup.isShowing()) {
                giftPopup.dismiss();
                return true;
            }
            if (tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
                return true;
            }
            if (upgradePopup != null && upgradePopup.isShowing()) {
                return true;
            }
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
            Dialog dialog = messageDialog;
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
            if (storePopup != null && storePopup.isShowing()) {
                storePopup.dismiss();
                return true;
            }
            if (weekCardPopup != null && weekCardPopup.isShowing()) {
                weekCardPopup.dismiss();
                return true;
            }
            if (bonusPopup != null && bonusPopup.isShowing()) {
                dismissBonusPopup();
                return true;
            }
            if (templateFragment != null && templateFragment.closeRewardPopupIfShowing()) {
                return true;
            }
            if (libraryFragment != null && libraryFragment.handleBackPress()) {
                return true;
            }
            if (overlayFragment != null) {
                removeOverlayFragment();
                return true;
            }
            requestQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        // Other screens post these codes through EventBus. The Subscribe annotation delivers them
        // on the main thread, so each case can touch views directly.
        if (event != null) {
            switch (event.getCode()) {
                case 1005:
                    showCardPopup((String) event.getData());
                    break;
                case 1007:
                    // Code 1007 changes the library location and then jumps to the template page.
                    if (libraryFragment != null) libraryFragment.changeLocation();
                    if (viewPager != null) viewPager.setCurrentItem(0);
                    break;
                case 1008:
                    if (viewPager != null) viewPager.setCurrentItem(0);
                    break;
                case 1009:
                    refreshMickeyGif();
                    break;
                case 1010:
                    showGiftPopup();
                    break;
                case 1011:
                    showBonusDialog(false);
                    break;
                case 1012:
                    // Code 1012 refreshes the template, calendar and story pages and updates the
                    // store icon.
                    if (templateFragment != null) {
                        templateFragment.reloadFragments();
                    }
                    if (tabFragment != null) {
                        tabFragment.refreshData();
                    }
                    if (homeFragment != null) {
                        homeFragment.refreshData();
                    }
                    updateShopIcon(storeIcon, storeLottie);
                    break;
                case 1015:
                    changeTemplateColor((String) event.getData());
                    break;
                case 1016:
                    if (templateFragment != null) {
                        templateFragment.reloadTemplateFragments();
                    }
                    break;
                case 1020:
                    showTipPopup();
                    break;
                case 1022:
                    showBonusDialog(true);
                    break;
                case 1023:
                    // Codes 1023, 1024 and 1025 each load a router into the community page with
                    // open types 4, 3 and 5, clear shareTabEnabledFlag so onTabSelected keeps
                    // those values, and jump to position 2 without smooth scrolling. In calendar
                    // mode communityFragment is null, so only the jump happens.
                    Object loginData = event.getData();
                    if (loginData instanceof SocialEventBean) {
                        if (communityFragment != null) {
                            communityFragment.setSocialOpenType(4);
                            communityFragment.reloadUrl(((SocialEventBean) loginData).getRouter(), ((SocialEventBean) loginData).getReason());
                        }
                    }
                    shareTabEnabledFlag = false;
                    viewPager.setCurrentItem(2 ,false);
                    break;
                case 1024:
                    Object shareData = event.getData();
                    if (shareData instanceof SocialEventBean) {
                        if (communityFragment != null) {
                            communityFragment.setSocialOpenType(3);
                            communityFragment.reloadUrl(((SocialEventBean) shareData).getRouter(), ((SocialEventBean) shareData).getReason());
                        }
                    }
                    shareTabEnabledFlag = false;
                    viewPager.setCurrentItem(2 ,false);
                    break;
                case 1025:
                    Object commentData = event.getData();
                    if (commentData instanceof SocialEventBean) {
                        if (communityFragment != null) {
                            communityFragment.setSocialOpenType(5);
                            communityFragment.reloadUrl(((SocialEventBean) commentData).getRouter(),5);
                        }
                    }
                    shareTabEnabledFlag = false;
                    viewPager.setCurrentItem(2 ,false);
                    break;
                default:
                    break;
            }
        }
    }

    //DownloadService Broadcast
    public class DownloadResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("DOWNLOAD_BROADCAST".equalsIgnoreCase(intent.getAction())) {
                    String action = intent.getStringExtra("action");
                    if ("success".equals(action)) {
                        downloading = false;
                        AppUtils.showShortToast(R.string.string_32);
                        String fileName = intent.getStringExtra("fileName");
                        AppUtils.installApk(context,
                                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                        .getAbsolutePath() + "/" + fileName);
                    } else if ("running".equals(action)) {
                        downloading = true;
                    } else if ("fail".equals(action)) {
                        downloading = false;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    private boolean isStoreEnabled() {
        return false;
    }

    /**
     * On API 23 and later, a missing write permission triggers a request for write and read with
     * code 100 and returns false. Earlier versions grant permissions at install time, so the
     * method returns true.
     */
    public boolean checkStoragePermission() {
        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            int readWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readWrite != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 repeats the push card download flow only when the first result, the write
        // permission, is granted; a denial does nothing. Code 101 reloads both interstitial and
        // reward ads.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pushIconLoaded) {
                    markPushFinished();
                }
                startDownload(pushBeans.get(pushIndex).getApkUrl());
                if (pushPopup != null && pushPopup.isShowing()) {
                    pushPopup.dismiss();
                }
            }
        } else if (requestCode == 101) {
            AdEligibility.load(this, AdType.INTERSTITIAL);
            AdEligibility.load(this, AdType.REWARD_VIDEO);
        }
    }

    @Override
    public void onAdComplete(AdType type, AdPlatform platform) {
        AppLog.logEvent("TemplateActivity_onComplete");
        if (type == AdType.REWARD_VIDEO) {
            if (GreenDaoUtils.queryUserPropertyBean() != null) {
                GreenDaoUtils.queryUserPropertyBean().setReward_watched(GreenDaoUtils.queryUserPropertyBean().getReward_watched() + 1);
                EventUtils.setUserProperties(this, "reward_watched", GreenDaoUtils.queryUserPropertyBean().getReward_watched());
            }
            reportReward(true);
            grantReward();
        }
    }

    @Override
    public void onAdShow(AdType type, AdPlatform platform) {
        AppLog.logEvent("TemplateActivity_onAdShow");
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardPlay(this);
        }
    }

    @Override
    public void onAdClosed(AdType type, AdPlatform platform) {
        AppLog.logEvent("TemplateActivity_onAdClose");
        if (type == AdType.REWARD_VIDEO) {
            reportReward(false);
        } else if (type == AdType.INTERSTITIAL) {
            AppPrefs.setInterstitialShowing(this, false);
        }
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseHandlers(messageHandler);
        HttpClient.cancelCalls(navConfigCall, updateCall);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        AdController.instance().unregisterConfig();
        AdEligibility.release();
        GlideApp.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so handleDeepLink and maybeShowBackAd read the new intent's data
        // and extras instead of the launching intent's.
        setIntent(intent);
        EventUtils.currentPage = "home";
        if (intent.getBooleanExtra("change_template_color", false)) {
            changeTemplateColor(intent.getStringExtra("svg_path"));
            if (libraryFragment != null) libraryFragment.refreshPicCountState();
        }
        updateShopIcon(storeIcon, storeLottie);
        checkBackAd(false);
        loadAds();
        handleDeepLink();
    }

    private void requestQuit() {
        showQuitDialog();
    }

    private void checkBackAd(boolean force) {
        maybeShowBackAd(force);
    }

    private void loadAds() {
        AdEligibility.init(this, this, null);
    }

    /**
     * PURCHASE_REWARD closes the store, adds one hint to the stored count and through
     * addHintCount, and shows a message. PIC_REWARD hands the result to the template page.
     * SIGN_IN_REWARD has no case here, so it is only tracked in reportReward.
     */
    private void grantReward() {
        if (rewardCategory != null) {
            switch (rewardCategory) {
                case PURCHASE_REWARD:
                    dismissStorePopup();
                    GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + 1);
                    GreenDaoUtils.updateAppInfoBean();
                    showMessageDialog(
                            getString(R.string.purchase_reward_content, 1)
                    );
                    addHintCount(1);
                    break;
                case PIC_REWARD:
                    if (templateFragment != null)
                        templateFragment.handleRewardResult();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the category to the names "hint_4", "pic" or "signIn". An impression is tracked every
     * time, a callback only when rewarded is true.
     */
    private void reportReward(boolean rewarded) {
        if (rewardCategory != null) {
            switch (rewardCategory) {
                case PURCHASE_REWARD:
                    EventUtils.trackRewardImpression(this, "hint_4");
                    if (rewarded) {
                        EventUtils.trackRewardCallback(this, "hint_4");
                    }
                    break;
                case PIC_REWARD:
                    EventUtils.trackRewardImpression(this, "pic");
                    if (rewarded) {
                        EventUtils.trackRewardCallback(this, "pic");
                    }
                    break;
                case SIGN_IN_REWARD:
                    EventUtils.trackRewardImpression(this, "signIn");
                    if (rewarded) {
                        EventUtils.trackRewardCallback(this, "signIn");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 推送接入
     */
    private void fetchPushConfig() {
        // Restricted channels skip the fetch, so pushBeans stays unset and the push icon stays
        // hidden.
        if (ChannelUtils.isChannelRestricted(this)) {
            return;
        }
        navConfigCall = HttpClient.createCall("https://cdn.app.example/paintbynumber/nt/nt_config.json");
        navConfigCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A network failure falls back to the stored promotions by passing an empty
                // string. A non-successful HTTP response does nothing.
                loadPushList("");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    // The response is dropped once the activity is finishing or destroyed, because
                    // it would otherwise drive views of a closed screen.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        loadPushList(response.body().string());
                    }
                } catch (Exception e) {
                    loadPushList("");
                }
            }
        });
    }

    /**
     * 推送接入-主页view显示
     */
    private void showPushIcon() {
        pushIcon.setVisibility(View.VISIBLE);
        // The tracked icon id is the last path segment of the icon URL.
        String iconName = Uri.parse(pushBeans.get(pushIndex).getPushIcon()).getLastPathSegment();
        EventUtils.trackEvent(this, "nt_show_icon", "nt_id", pushBeans.get(pushIndex).getAppId(), "nt_icon_id", iconName);
    }

    private void hidePushIcon() {
        pushIcon.setVisibility(View.GONE);
    }

    /**
     * Glide 加载GIF
     */
    private void loadPushIcon() {
        // The flag is set before the load, even when a destroyed activity skips it. The icon loads
        // as an animated GIF at 140x140 in ARGB_8888, with its source data cached on disk.
        pushIconLoaded = true;
        if (!isDestroyed())
            GlideApp.with(this)
                    .asGif()
                    .override(140, 140)
                    .set(GifOptions.DISABLE_ANIMATION, Boolean.FALSE)
                    .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
                    .load(RequestFactory.buildRequest(pushBeans.get(pushIndex).getPushIcon()))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(pushIcon);

    }

    private void markPushFinished() {
        // Clearing the flag first keeps the finish step from running again. Reloading the same
        // icon as a bitmap shows Glide's first decoded frame, so the icon stops animating.
        pushIconLoaded = false;
        //标记完结,彻底停止显示
        PushAppBean appBean = GreenDaoUtils.queryPushAppBean(pushBeans.get(pushIndex).getAppId());
        if (appBean != null) {
            appBean.setIsFinishFlag("1");
            GreenDaoUtils.updatePushAppBean(appBean);
            //点击下载--流程结束
            EventUtils.trackEvent(this, "nt_end", "nt_id", appBean.getAppId());
        }
        GlideApp.with(this)
                .asBitmap()
                .load(RequestFactory.buildRequest(pushBeans.get(pushIndex).getPushIcon()))
                .into(pushIcon);
    }

    @Override
    public void onRewardAdClick(PurchaseBean bean) {
        // A reward ad must already be loaded; otherwise only a toast is shown.
        if (AdEligibility.isRewardReady(this)) {
            EventUtils.trackEvent(this, "get_hint_4");
            EventUtils.trackRewardTrigger(this, "hint_4");
            watchRewardAd(RewardCategory.PURCHASE_REWARD);
        } else {
            AppUtils.showShortToast(R.string.string_27);
        }
    }

    @Override
    public void onAdError(AdType type, AdPlatform platform, int errorCode, String errorMsg) {

    }

    /**
     * The lookup runs on an IO thread and the result is shown on the main thread. popType 0 shows
     * the owned notice and refreshes the bonus page, and 1 shows the gift popup. Any exception,
     * such as a non-numeric bonusId in parseInt, ends in onError, which also shows the notice.
     */
    private void loadBonusPics(String bonusType, String bonusId) {
        Observable.just(bonusType)
                .map(s -> {
                    PicGiftBean giftBean = new PicGiftBean();
                    List<ImgInfo> giftImgs = GreenDaoUtils.queryAllBonusImg();
                    if (giftImgs.isEmpty()) {
                        giftBean.popType = 0;
                    } else {
                        if ("pic".equalsIgnoreCase(bonusType)) {
                            ImgInfo pic = null;
                            for (ImgInfo imgInfo : giftImgs) {
                                // Only the first hidden image with a matching bonus id is revealed
                                // and saved. A matching image that is already visible counts as
                                // not found and gives popType 0.
                                if (Integer.parseInt(bonusId) == imgInfo.getBonusId() && imgInfo.getIsHide()) {
                                    imgInfo.setIsHide(false);
                                    imgInfo.setUpdateTime(dateFormat.format(System.currentTimeMillis()));
                                    pic = imgInfo;
                                    break;
                                }
                            }
                            if (pic == null) {
                                giftBean.popType = 0;
                                return giftBean;
                            }
                            List<ImgInfo> list = new ArrayList<>(1);
                            list.add(pic);
                            giftBean.popType = 1;
                            giftBean.giftList = list;
                            GreenDaoUtils.insertBonusData(list);
                        } else if ("allpic".equalsIgnoreCase(bonusType)) {
                            //活动全部图片
                            long timeMillis;
                            // The server time comes from the Date header of a blocking request,
                            // with the local clock as the fallback on any failure. Every hidden
                            // image whose activeTime is at or before that time is revealed, and
                            // all of them get the same update time.
                            try {
                                // 以服务器时间为准
                                timeMillis = new Date(ApiClient.getInstance().get(ApiUrls.SERVER_TIME_URL)
                                        .execute().headers().get("date")).getTime();
                            } catch (Exception e) {
                                timeMillis = System.currentTimeMillis();
                            }
                            String updateTime = dateFormat.format(timeMillis);
                            List<ImgInfo> giftList = new LinkedList<>();
                            for (ImgInfo imgInfo : giftImgs) {
                                // A parse failure here is not caught locally and ends in onError.
                                long endTime = dateFormat.parse(imgInfo.getActiveTime()).getTime();
                                if (endTime <= timeMillis && imgInfo.getIsHide()) {
                                    imgInfo.setUpdateTime(updateTime);
                                    imgInfo.setIsHide(false);
                                    giftList.add(imgInfo);
                                }
                            }
                            if (giftList.size() == 0) {
                                giftBean.popType = 0;
                            } else {
                                GreenDaoUtils.insertBonusData(giftList);
                                giftBean.giftList = giftList;
                                giftBean.popType = 1;
                            }
                        } else {
                            giftBean.popType = 0;
                        }
                    }
                    return giftBean;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PicGiftBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(PicGiftBean giftBean) {
                        if (giftBean.popType == 0) {
                            showBonusNotice(true);
                        } else {
                            showPicGift(giftBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.logMessage("DEV==bonus", e.getMessage());
                        showBonusNotice(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * The popup is created on first use and reused afterward, and it is posted so it shows on the
     * main thread once the root layout can anchor it.
     */
    private void showSignInPopup() {
        if (rootLayout != null)
            rootLayout.post(() -> {
                if (signInPopup == null) {
                    signInPopup = new HintGiftPopup(this);
                }
                signInPopup.claimHintGift(rootLayout);
            });
    }

    /**
     * loadBonusPics passes true, which also refreshes the template page's bonus page; the gift
     * deep link passes false.
     */
    private void showBonusNotice(boolean updatePic) {
        if (rootLayout != null)
            rootLayout.post(() -> {
                if (noticePopup == null) {
                    noticePopup = new GiftOwnedPopup(this);
                }
                noticePopup.show(rootLayout);
                if (updatePic && templateFragment != null) {
                    templateFragment.refreshBonusFragment();
                }
            });
    }

    private void showPicGift(PicGiftBean picGiftBean) {
        if (rootLayout != null)
            rootLayout.post(() -> {
                if (giftPopup == null) {
                    giftPopup = new GiftPopup(this);
                }
                giftPopup.show(rootLayout, picGiftBean);
                if (templateFragment != null) {
                    templateFragment.refreshBonusFragment();
                }
            });
    }

    /**
     * The join-us shown flag is saved only when the popup is first created.
     */
    private void showTipPopup() {
        rootLayout.post(() -> {
            if (tipPopup == null) {
                tipPopup = new JoinUsPopup(this);
                GameConfig.setHasShowJoinUsWindow(true);
            }
            tipPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        });
    }

    /**
     * The dialog is created once and reused. Confirming calls System.exit(0), which ends the whole
     * process, not just this activity.
     */
    private void showQuitDialog() {
        if (isFinishing()) return;
        if (quitDialog == null) {
            quitDialog = new AlertDialog.Builder(TemplateActivity.this)
                    .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) ->
                            quitDialog.dismiss())
                    .setPositiveButton(getString(R.string.quit), (dialog, which) -> {
                        quitDialog.dismiss();
                        System.exit(0);
                    })
                    .setMessage(getString(R.string.quit_msg))
                    .create();
        }

        quitDialog.show();
    }

    /**
     * Reuses the popup when an earlier config has created it. Otherwise fetchUpdateConfig is
     * called, which returns at once when updateCall has already run, so a config that did not
     * qualify is not fetched again in this activity instance.
     */
    public void checkUpgrade() {
        if (upgradePopup != null) {
            upgradePopup.showUpgrade(this);
        } else {
            fetchUpdateConfig();
        }
    }

    private void dismissBonusPopup() {
        if (bonusPopup != null && bonusPopup.isShowing()) {
            bonusPopup.dismiss();
        }
    }

    private void showBonusPopup() {
        if (bonusPopup == null) {
            bonusPopup = new RateUsPopup(this);
        }
        bonusPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    private void fetchUpdateConfig() {
        // An OkHttp Call can run only once, so this check stops a second enqueue on the same call
        // object.
        if (updateCall != null && updateCall.isExecuted()) {
            return;
        }
        if (updateCall == null) {
            updateCall = HttpClient.createCall("https://cdn.app.example/paintbynumber/config/update.json");
        }
        updateCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // Title and content come from the root object, and the rest comes from the
                        // entry under this app's channel name in updateConfig; no entry means no
                        // prompt. A missing key or bad JSON throws and is swallowed. The result is
                        // posted because this callback runs off the main thread.
                        JSONObject rootObj = new JSONObject(body.string());
                        JSONObject channelObj = rootObj.getJSONObject("updateConfig");
                        String channel = ChannelUtils.getChannelName(TemplateActivity.this);
                        if (channelObj.has(channel)) {
                            JSONObject config = channelObj.getJSONObject(channel);
                            UpgradeConfig upgradeConfig = new UpgradeConfig();
                            upgradeConfig.channelName = channel;
                            upgradeConfig.title = rootObj.getString("title");
                            upgradeConfig.content = rootObj.getString("content");
                            upgradeConfig.apkautoupdate = config.getInt("apkautoupdate");
                            upgradeConfig.apkver = config.getString("apkver");
                            upgradeConfig.apkaddr = config.getInt("apkaddr");
                            upgradeConfig.apkurl = config.getString("apkurl");
                            upgradeConfig.apkvercode = config.getInt("apkvercode");
                            upgradeConfig.upgradeShop = config.getString("upgradeShop");
                            if (rootLayout != null) {
                                rootLayout.post(() -> showUpgrade(upgradeConfig));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showUpgrade(UpgradeConfig upgradeConfig) {
        // For one specific channel that lists store packages, the forced store path applies when
        // DateUtils.isCacheExpired is true and any listed package is installed.
        boolean needShowUpgrade = false;
        //是否有应用商店
        if ("douyin".equalsIgnoreCase(upgradeConfig.channelName)
                && !TextUtils.isEmpty(upgradeConfig.upgradeShop)) {
            boolean inReviewTime = DateUtils.isCacheExpired(this);
            if (inReviewTime && ChannelUtils.isAnyPackageInstalled(this, upgradeConfig.upgradeShop)) {
                needShowUpgrade = true;
            }
        }
        if (needShowUpgrade) {
            upgradeConfig.needForceOpenShop = true;
        }
        //控制是否升级
        if (upgradeConfig.apkautoupdate == 0
                || (!needShowUpgrade && 2 >= upgradeConfig.apkvercode)) {
            return;
        }
        if (upgradePopup == null) {
            upgradePopup = new UpgradePopup(this, upgradeConfig);
        }
        upgradePopup.showUpgrade(this);
    }

    private void handlePurchase(PurchaseBean selectedPurchase) {
        if (selectedPurchase == null) return;
        // The SKU string selects the grant. Ad-removing SKUs set the special user flag that
        // maybeShowBackAd checks, and each hint grant is added to the stored count and also passed
        // to addHintCount.
        switch (selectedPurchase.getPurchaseSku()) {
            case "first_purchase_430":
                AppPrefs.setFirstPurchase(this, false);
                AppPrefs.setSpecialUser(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + selectedPurchase.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(selectedPurchase.getHintCount());
                refreshTemplateFragment();
                updateShopIcon(storeIcon, storeLottie);
                break;
            case "hint_10":
            case "hint_80_noAd":
            case "hint_200_noAd":
            case "hint_500_noAd":
            case "a_hint_10":
            case "a_hint_80_noAd":
            case "a_hint_200_noAd":
            case "a_hint_500_noAd":
            case "test_hint_10":
            case "test_hint_80_noAd":
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + selectedPurchase.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(selectedPurchase.getHintCount());
                break;
            case "noAd":
            case "a_noAd":
            case "test_noad":
                AppPrefs.setSpecialUser(this, true);
                refreshTemplateFragment();
                updateShopIcon(storeIcon, storeLottie);
                break;
            case "one_gift":
                AppPrefs.setHasBuyOneGift(this, true);
                //奖励道具
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + selectedPurchase.getHintCount());
                // Extra wands are added only under the new tool version and only for paid users.
                if (AppPrefs.isNewToolVersion() && AppUtils.isPaidUser()) {
                    GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + selectedPurchase.wandCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(this.selectedPurchase.getHintCount());
                break;
            // A renewal adds 7 days to the stored duration. A first activation keeps any stored
            // start date, treating 0 as none and using the current time then, and sets the
            // duration to 7.
            case "weeks_card":
                //周卡
                if (AppPrefs.hasBuyWeeksCard(this)) {
                    AppPrefs.setBuyWeeksCardDuration(this, AppPrefs.getBuyWeeksCardDuration(this) + 7);
                } else {
                    //首次激活周卡，剩余7天
                    weeksCardPending = true;
                    long time = AppPrefs.getBuyWeeksCardDate(this);
                    AppPrefs.setBuyWeeksCardDate(this, 0L == time ? System.currentTimeMillis() : time);
                    AppPrefs.setHasBuyWeeksCard(this, true);
                    AppPrefs.setBuyWeeksCardDuration(this, 7);
                }
                break;
            case "first_purchase":
            case "a_first_purchase":
            case "test_first_purchase":
                //first payment
                //关闭首次支付入口
                AppPrefs.setFirstPurchase(this, false);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + selectedPurchase.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                updateShopIcon(storeIcon, storeLottie);
                addHintCount(selectedPurchase.getHintCount());
                break;
            case "first_purchase_new_tool":
                // new first payment
                //关闭首次支付入口
                AppPrefs.setFirstPurchase(this, false);
                AppPrefs.setSpecialUser(this, true);//purchase removes ads.
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + selectedPurchase.getHintCount());
                GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + selectedPurchase.wandCount);
                GreenDaoUtils.queryAppInfoBean().setToolBrushCount(GreenDaoUtils.queryAppInfoBean().getToolBrushCount() + selectedPurchase.brushCount);
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(selectedPurchase.getHintCount());
                refreshTemplateFragment();
                updateShopIcon(storeIcon, storeLottie);
                break;
            case "discount_gift_new_tool":
                //new discount
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + selectedPurchase.getHintCount());
                GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + selectedPurchase.wandCount);
                GreenDaoUtils.queryAppInfoBean().setToolBrushCount(GreenDaoUtils.queryAppInfoBean().getToolBrushCount() + selectedPurchase.brushCount);
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(this.selectedPurchase.getHintCount());
                break;

            default:
                break;
        }
        // Every SKU except weeks_card closes the store here; a first weeks card purchase closes it
        // in the weeksCardPending branch below.
        if (!selectedPurchase.getPurchaseSku().equals("weeks_card")) {
            if (storePopup != null && storePopup.isShowing()) storePopup.dismiss();
        }

        if (refreshPending) {
            refreshPending = false;
            if (templateFragment != null) {
                templateFragment.dismissRewardPopup();
            }
        }
        // Renewals do not set weeksCardPending, so they end with the string_23 message while the
        // store stays open.
        if (weeksCardPending) {
            //purchase weeks card
            if (storePopup != null && storePopup.isShowing()) storePopup.dismiss();
            weeksCardPending = false;
            // Integer division: a hint count of 70 passes 10 to the week card popup.
            showWeekCardPopup(rootLayout, this, selectedPurchase.getHintCount() / 7);
        } else if (selectedPurchase.getPurchaseSku().equals("one_gift")) {
            showMessageDialog(
                    getString(R.string.purchase_reward_content, selectedPurchase.getHintCount())
            );
        } else {
            showMessageDialog(getString(R.string.string_23));
        }
    }

    @Override
    public void onAdStarted(AdType type, AdPlatform platform) {

    }

    @Override
    public void onAdViewReady(AdPlatform platform, View adView) {

    }

    @Override
    public void onNativeAdLoaded(AdPlatform platform, FrameLayout adLayout) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner autoplay and the floating weekly animation whenever the screen
        // returns to the foreground.
        if (templateFragment != null) templateFragment.startBannerAutoPlay();
        if (bestWeekView != null)
            bestWeekView.resumeAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The rate popup appears once, the first time the window gains focus after at least 10
        // finished pictures. The stored flag is cleared before showing so it never appears again.
        if (hasFocus && AppPrefs.isShowRateUsWindow(this) && userProperty.getPic_finished() >= 10) {
            AppPrefs.setShowRateUsWindow(this, false);
            showBonusPopup();
        }
    }

    @Override
    public void onPurchaseResult(int purchaseResult) {
        // 0 is handled as success, 2 as cancel, and any other value as failure. The cast truncates
        // the real price, so 4.99 adds 4 to the total spend, and handlePurchase runs only after
        // the success tracking.
        switch (purchaseResult) {
            case 0:
                //支付成功
                AppLog.logMessage("DEV==", "支付成功");
                AppPrefs.setUserTotalSpend(this, AppPrefs.getUserTotalSpend(this) + (int) selectedPurchase.getPurchaseRealPrice());
                AppUtils.trackPurchase(TemplateActivity.this, selectedPurchase);
                EventUtils.trackPurchase(this, "purchase_success", selectedPurchase);
                handlePurchase(selectedPurchase);
                break;
            case 2:
                EventUtils.trackPurchase(this, "purchase_cancel", selectedPurchase);
                break;
            default:
                EventUtils.trackPurchase(this, "purchase_failed", selectedPurchase);
                break;

        }
    }

}
