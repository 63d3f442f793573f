/*
 * Runs the home template screen: a tab bar over a ViewPager of lazily loaded pages, an image
 * carousel whose backdrop fades between per-slide colours, and a popup that unlocks a template
 * after a rewarded video. initViews finds the views, registers with EventBus and does once-per-day
 * bookkeeping. loadData empties the shared page lists, binds the adapter and asks the presenter
 * for templates and, while no slide colours are cached, for banners. The presenter answers through
 * updateTabs and showBanners. The fragments and titles lists are the same objects the adapter
 * reads, so pages change by mutating them and notifying the adapter. Reward requests store
 * pendingImgInfo and rewardCategory, which handleRewardResult later consumes.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.BannerBgColor;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.skin.MainTitleTab;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.FadeOutImageView;
import com.ly.xbanner.XBanner;

import app.fragment.BaseLazyFragment;

import template.detail.TemplateDetailFragment;

import presenter.TemplateMainContract;
import presenter.TemplateMainPresenter;

import app.util.AdTestPrefs;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.RequestFactory;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import com.obtetro.coloringbynumber.GlideApp;

import ads.AdEligibility;

import popup.RewardPopupHelper;

import base.BaseFragment;

/**
 * Serves as the presenter's view and as the click listener for the reward popup's buttons; the
 * popup helper is handed this fragment when it is built.
 */
public class TemplateMainFragment extends BaseFragment<TemplateMainPresenter> implements TemplateMainContract.View, View.OnClickListener
{
    public MainTitleTab tabLayout;
    public ViewPager viewPager;
    public AppBarLayout appBar;
    public ConstraintLayout loadingView;
    public ConstraintLayout errorView;
    public XBanner banner;
    public FadeOutImageView fadeOutImage;

    /**
     * Set in initViews; when true the banner is one third of the screen width tall instead of
     * half, and the pad image URL is used for each slide.
     */
    public boolean isPad;
    /**
     * Parallel to fragments: the title at index i labels the page at index i. Both lists are
     * created once in loadData and shared with pagerAdapter.
     */
    public List<String> titles;
    public List<BaseLazyFragment> fragments;
    public ViewPagerAdapter pagerAdapter;

    /**
     * One start/end colour pair per slide, keyed by slide position. A non-empty array means
     * banners have already loaded, so loadData skips asking for them again.
     */
    public SparseArray<BannerBgColor> bannerColors;

    /**
     * Bound to the main looper so hideLoadingView changes visibility on the UI thread, after the
     * current message finishes.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * reward
     */
    public ImgInfo pendingImgInfo;
    /**
     * Set to TEMPLATE_SIMPLE when a reward is requested and cleared by handleRewardResult, so a
     * second result for the same request unlocks nothing; pendingImgInfo is not cleared.
     */
    public RewardCategory rewardCategory;
    public RewardPopupHelper<AppCompatActivity, TemplateMainFragment> rewardPopup;

    public TemplateActivity activity;

    @Override
    public void onAttach(@NonNull @NotNull Context context)
    {
        super.onAttach(context);
        // The host must be a TemplateActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = ((TemplateActivity) context);
    }

    @Override
    public void initViews()
    {
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so initViews must not run again without onDestroyView between.
        EventBus.getDefault().register(this);
        appBar = rootView.findViewById(R.id.app_bar_layout);

        isPad = AppUtils.isDisabled(context);
        errorView = rootView.findViewById(R.id.error_view);
        Button btnTryAgain = rootView.findViewById(R.id.btn_try_again);

        tabLayout = rootView.findViewById(R.id.template_tab_layout);
        viewPager = rootView.findViewById(R.id.template_view_pager);

        banner = rootView.findViewById(R.id.social_banner);
        // For a 1080 px wide screen the banner is 360 px tall on the pad layout and 540 px
        // otherwise.
        if(isPad) {
            banner.getLayoutParams().height = (int) (AppUtils.getScreenWidth(context) / 3f);
        } else {
            banner.getLayoutParams().height = (int) (AppUtils.getScreenWidth(context) / 2f);
        }
        loadingView = rootView.findViewById(R.id.loading_view);
        fadeOutImage = rootView.findViewById(R.id.fade_out_img);

        btnTryAgain.setOnClickListener(v -> {
            EventUtils.trackEvent(context, "network_retry", "location", "home_template");
            hideErrorView();
            loadData();
        });

        // Dates are compared as yyyy-MM-dd strings, so a new day is detected when the text differs
        // from the stored open_date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String today = sdf.format(System.currentTimeMillis());
        String openDate = GreenDaoUtils.queryUserPropertyBean().getOpen_date();
        // openDate is read before it is updated below, so a new user triggers the test only on a
        // later day than the stored one; other users always trigger it.
        if (AdTestPrefs.isNewUser(context)) {
            if (!TextUtils.isEmpty(openDate) && !today.equalsIgnoreCase(openDate)) {
                AdTestPrefs.setRewardPopTestConditionTrigger(context, true);
            }
        } else {
            AdTestPrefs.setRewardPopTestConditionTrigger(context, true);
        }

        // Runs on every initViews once the trigger is stored, so initRewardWindowFlag must
        // tolerate repeated calls.
        if (AdTestPrefs.isRewardPopTestConditionTrigger(context)) {
            initRewardWindowFlag();
        }

        // First open of a calendar day, or no stored date at all: resets the daily reward flag,
        // stores today, increments open_day by one and reports it as a user property.
        if (!today.equalsIgnoreCase(openDate)) {
            AdTestPrefs.resetRewardPicDailyFirstShow(context);

            GreenDaoUtils.queryUserPropertyBean().setOpen_date(today);
            GreenDaoUtils.queryUserPropertyBean().setOpen_day(GreenDaoUtils.queryUserPropertyBean().getOpen_day() + 1);
            EventUtils.setUserProperties(context, "open_day", GreenDaoUtils.queryUserPropertyBean().getOpen_day());

            if (NetworkUtils.needsSync()) {
                NetworkUtils.syncUserData();
            }
            try {
                // open_date was just set to today, so time is the start of today; the event is
                // sent on the day open_day reaches 2.
                long time = sdf.parse(GreenDaoUtils.queryUserPropertyBean().getOpen_date()).getTime();
                long currentTimeMillis = System.currentTimeMillis();
                // The window is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which still fits in an
                // int.
                if (GreenDaoUtils.queryUserPropertyBean().getOpen_day() == 2 && currentTimeMillis - time < 2 * 24 * 60 * 60 * 1000) {
                    AppUtils.trackAdjustEvent("c285p6");
                }
            } catch (Exception e) {
                // A parse failure or null date is only logged; the rest of initViews continues.
                AppLog.logMessage("DEV==remain", e.getMessage());
            }
        }
        if (getActivity() != null) {
            // Lets the skin system restyle the tab bar; skipped when the fragment has no activity.
            SkinHelper.getInstance().addSkinSupports(getActivity(), tabLayout);
        }
    }

    @Override
    public TemplateMainPresenter createPresenter() {
        return new TemplateMainPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    public void loadData()
    {
        // Pages are nested fragments, so they belong to the child fragment manager.
        FragmentManager fragmentManager = getChildFragmentManager();
        if(fragments == null) {
            fragments = new LinkedList<>();
        }
        if(titles == null) {
            titles = new LinkedList<>();
        }
        if(pagerAdapter == null) {
            // Built once; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the visible page
            // reaches the resumed state.
            pagerAdapter = new ViewPagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, titles);
        }
        // Emptying the lists before rebinding shows an empty pager until the presenter refills it
        // through updateTabs; the retry button relies on this to rebuild from scratch.
        fragments.clear();
        titles.clear();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        presenter.loadTemplates();

        // A retry after an error reloads templates but keeps banners that already loaded.
        if (bannerColors == null || bannerColors.size() <= 0) {
            presenter.loadBanners();
        }
    }

    @Override
    public void showLoadingView() {
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadingView() {
        if(loadingView != null) {
            handler.post(() -> loadingView.setVisibility(View.GONE));
        }
    }

    @Override
    public void showErrorView() {
        if(errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideErrorView() {
        if(errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void releaseRecycler() {
        // Expands the app bar with animation, then asks each non-null page to release its list;
        // nothing happens before loadData creates the list.
        if(appBar != null && fragments != null) {
            appBar.setExpanded(true, true);
            for(int i = 0; i < fragments.size(); i ++) {
                if(fragments.get(i) != null) {
                    fragments.get(i).releaseRecycler();
                }
            }
        }
    }

    /**
     * Calls refreshData on every template detail page; other page types are skipped. Triggered by
     * the EventBus message with code 1002.
     */
    public void reloadFragments()
    {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof TemplateDetailFragment) {
                    ((TemplateDetailFragment) fragment).refreshData();
                }
            }
        }
    }

    /**
     * Same walk as reloadFragments, but calls reload on each template detail page.
     */
    public void reloadTemplateFragments()
    {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof TemplateDetailFragment) {
                    ((TemplateDetailFragment) fragment).reload();
                }
            }
        }
    }

    /**
     * Reloads only the first bonus page found, then stops.
     */
    public void refreshBonusFragment()
    {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof BonusFragment) {
                    ((BonusFragment) fragments.get(i)).reload();
                    break;
                }
            }
        }
    }

    /**
     * Visible reloads every bonus page; hidden reloads every template detail page instead, without
     * stopping at the first match.
     */
    @Override
    public void notifyBonusVisibility(boolean visible)
    {
        if(fragments != null) {
            for(int i = 0; i < fragments.size(); i ++) {
                Fragment fragment = fragments.get(i);
                if (visible) {
                    if (fragment instanceof BonusFragment) {
                        ((BonusFragment) fragment).reload();
                    }
                } else {
                    if (fragment instanceof TemplateDetailFragment) {
                        ((TemplateDetailFragment) fragment).reload();
                    }
                }
            }
        }
    }

    /**
     * Requires loadData to have run first, because this.fragments, this.titles and
     * pagerAdapter are created there.
     */
    @Override
    public void updateTabs(List<BaseLazyFragment> fragments, List<String> titles)
    {
        this.fragments.clear();
        this.titles.clear();
        // Notifying while the lists are empty makes the pager drop every existing page, because
        // getItemPosition reports POSITION_NONE; the second notify builds the new set.
        pagerAdapter.notifyDataSetChanged();
        // The items are copied into the shared lists; the caller's lists are not kept.
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setTitles(this.titles, false);
        // Runs after the tabs for the new titles exist, since it reads the first and last tab.
        padFirstAndLastTabs();
        // With the first tab selected, scrolls the tab strip back to its start.
        if (tabLayout.getSelectedTabPosition() == 0) {
            tabLayout.scrollTo(0, 0);
        }
    }

    /**
     * Passes the keyword to refreshItem on every template detail page.
     */
    public void applyQuery(String keyword)
    {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof TemplateDetailFragment) {
                    ((TemplateDetailFragment) fragment).refreshItem(keyword);
                }
            }
        }
    }

    @Override
    public void showBanners(List<BannerBean> banners)
    {
        // The first slide's startColor is defaulted in place on the bean, so it and bannerColors
        // agree; for a startColor of FFAA00 the gradient runs from #FFAA00 to #f5f5f5. An empty
        // list uses a fixed gradient.
        if (banners.size() > 0) {
            if (TextUtils.isEmpty(banners.get(0).startColor)) {
                banners.get(0).startColor = "f5f5f5";
            }
            fadeOutImage.setGradientColors("#" + banners.get(0).startColor, "#f5f5f5");
        } else {
            fadeOutImage.setGradientColors("#FFD4E1", "#f5f5f5");
        }

        // Rebuilt on each call with index i matching slide position i, which fadeToColor looks up
        // on page change.
        bannerColors = new SparseArray<>(banners.size());
        for (int i = 0; i < banners.size(); i ++) {
            bannerColors.append(i, new BannerBgColor("#" + banners.get(i).startColor, "#f5f5f5"));
        }

        // Slides advance every 3000 ms while auto play runs.
        banner.setAutoPalyTime(3000);
        banner.setBannerData(R.layout.banner_main, banners);
        banner.loadImage(((xBanner, model, view, position) -> {
            ImageView imageView = view.findViewById(R.id.item_img);
            // When the URL for the current layout is empty, Glide loads the bundled placeholder
            // drawable instead of a network request.
            int resId = isPad ? R.drawable.dy_page_pad : R.drawable.dy_page_phone;
            String url = isPad ? ((BannerBean) model).getPadBannerUrl() : ((BannerBean) model).getBannerUrl();
            GlideApp.with(activity)
                    .load(TextUtils.isEmpty(url) ? Integer.valueOf(resId) : RequestFactory.buildRequest(url))
                    .into(imageView);
        }));
        banner.setOnItemClickListener((xBanner, model, view, position) -> onBannerClick((BannerBean) model));

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (fadeOutImage != null && bannerColors != null) {
                    fadeOutImage.fadeToColor(bannerColors, position);
                }
                // The listener keeps the banners list from this call; the bounds check guards
                // positions outside it.
                if (position < banners.size()) {
                    BannerBean bean = banners.get(position);
                    if (bean != null && !TextUtils.isEmpty(bean.getBannerUrl())) {
                        // The reported id is the last path segment of the phone banner URL, e.g. a
                        // URL ending in /banners/spring.png gives spring.png.
                        EventUtils.trackEvent(context, "view_banner", "banner_id", Uri.parse(bean.getBannerUrl()).getLastPathSegment());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Null check lets these be called before initViews has found the banner.
     */
    public void startBannerAutoPlay() {
        if(banner != null)
            banner.startAutoPlay();
    }

    public void stopBannerAutoPlay() {
        if(banner != null)
            banner.stopAutoPlay();
    }

    /*****
     * start reward
     *****/

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears down the view, matching the register in
        // initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, so reloadFragments can touch the pages directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event != null) {
            if (event.getCode() == 1002) {
                reloadFragments();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Cancel only dismisses; remove-ad opens the store through the activity; watch records the
        // trigger and goes to showRewardVideo.
        switch (v.getId()) {
            case R.id.template_reward_cancel:
                if (rewardPopup != null) rewardPopup.dismiss();
                break;

            case R.id.template_reward_remove_ad:
                if(activity != null) {
                    activity.showStoreAfterPurchase();
                }
                break;

            case R.id.template_reward_watch_reward_click_holder:
                if(activity != null)
                    EventUtils.trackRewardTrigger(activity, "pic");
                AppUtils.trackAdjustEvent("882kak");
                showRewardVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when an open popup was dismissed, telling the caller the popup consumed
     * the action.
     */
    public boolean closeRewardPopupIfShowing()
    {
        if (rewardPopup != null && rewardPopup.isShowing()) {
            rewardPopup.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * imgInfo must be non-null, since its name is read. Stores it with the category and sets the
     * global purchase source and picture id before showing. The popup is created once and reused,
     * shown over the window's decor view with gravity 0 at offset 0,0.
     */
    public void showRewardPopup(ImgInfo imgInfo)
    {
        if (activity == null) return;
        pendingImgInfo = imgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        EventUtils.purchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.picId = imgInfo.getName();
        // 弹出解锁弹窗
        if (rewardPopup == null) {
            rewardPopup = new RewardPopupHelper<>(activity, this);
        }
        if (activity != null) {
            rewardPopup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
            rewardPopup.setImgInfo(imgInfo);
        }
    }

    public void dismissRewardPopup()
    {
        if (rewardPopup != null) {
            rewardPopup.dismiss();
        }
    }

    /**
     * Shows the consent dialog first. If a reward ad is ready it is played for PIC_REWARD;
     * otherwise the popup closes and a reward video starts loading for the next attempt.
     */
    private void showRewardVideo()
    {
        if (activity != null) {
            activity.consentDialog();
            if (AdEligibility.isRewardReady(activity)) {
                activity.watchRewardAd(RewardCategory.PIC_REWARD);
            } else {
                // The popup closes, but the pending reward state is left in
                // place.
                hideRewardPopup();
                if (activity != null) {
                    AdEligibility.load(activity, AdType.REWARD_VIDEO);
                }
            }
        }
    }

    private void hideRewardPopup()
    {
        if (rewardPopup != null) {
            rewardPopup.dismiss();
        }
    }

    /**
     * Always starts loading the next reward video. The popup is dismissed only while the activity
     * is alive and this fragment is added. A template unlocks only when the category is
     * TEMPLATE_SIMPLE and an image is pending, and the category is then cleared.
     */
    public void handleRewardResult()
    {
        if (activity != null) {
            AdEligibility.load(activity, AdType.REWARD_VIDEO);
        }
        if (!AppUtils.isActivityDead(activity) && isAdded()) {
            if (rewardPopup != null) {
                rewardPopup.dismiss();
            }
        }
        if (rewardCategory != null && pendingImgInfo != null) {
            if (rewardCategory == RewardCategory.TEMPLATE_SIMPLE) {
                unlockTemplate(pendingImgInfo);
                EventUtils.trackEvent(context, "reward_pic", EventUtils.buildPicProperties(pendingImgInfo));
            }
            rewardCategory = null;
        }
    }

    /**
     * Resets the activity's store UI, then opens the tool for the image with the flag true and
     * mode "normal".
     */
    private void unlockTemplate(ImgInfo imgInfo)
    {
        if (activity != null) {
            activity.resetStoreUi();
            AppUtils.openToolPath(activity, imgInfo, true, "normal");
        }
    }

    /**
     * Skips the popup: records the pending image and category, tracks the trigger and shows the ad
     * at once if ready; otherwise shows a toast and starts loading an ad, leaving the request
     * pending.
     */
    public void requestPicReward(ImgInfo imgInfo)
    {
        pendingImgInfo = imgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        if(activity != null) {
            EventUtils.trackRewardTrigger(activity, "pic");
        }
        AppUtils.trackAdjustEvent("882kak");
        if (activity != null) {
            if (AdEligibility.isRewardReady(activity)) {
                AdEligibility.show(activity, AdType.REWARD_VIDEO);
            } else {
                AppUtils.showShortToast(activity.getString(R.string.string_12));
                if (activity != null) {
                    AdEligibility.load(activity, AdType.REWARD_VIDEO);
                }
            }
        }
    }

    /**
     * -1 is stored as 1 and reported once, so later calls take no action for that value; 2 turns
     * on the reward picture test trigger; any other value is left alone.
     */
    private void initRewardWindowFlag()
    {
        int userType = AdTestPrefs.getRewardPicUserType(context);
        if (userType == -1) {
            AdTestPrefs.setRewardPicUserType(context, 1);
            EventUtils.trackEvent(context, "abt_reward_window_new", "value", 1);
            EventUtils.setUserProperties(context, "abt_reward_window", "normal");
        } else if (userType == 2) {
            AdTestPrefs.setRewardPicTestTrigger(context, true);
        }
    }

    private void onBannerClick(BannerBean bean)
    {
        // The check requires the URL for the current layout and the phone banner URL, whose last
        // path segment is the reported id.
        if (!TextUtils.isEmpty(pickBannerUrl(bean)) && !TextUtils.isEmpty(bean.getBannerUrl())) {
            // 点击Banner统计
            EventUtils.trackEvent(context, "tap_banner", "banner_id", Uri.parse(bean.getBannerUrl()).getLastPathSegment());
        }
        // An empty type is handled before the switch, which would throw NullPointerException on a
        // null string. It opens the click URL through openUrlOrApp with a fixed package, or a
        // fixed default link when the click URL is empty.
        if(TextUtils.isEmpty(bean.getType())) {
            if (TextUtils.isEmpty(bean.getClickUrl())) {
                AppUtils.openUrlOrApp(context, "com.ss.android.ugc.aweme", "snssdk1128://user/profile/100000000000?refer=web&gd_label=click_wap_profile_bottom&type=need_follow&needlaunchlog=1");
            } else {
                AppUtils.openUrlOrApp(context, "com.ss.android.ugc.aweme", bean.getClickUrl());
            }
            return;
        }
        switch (bean.getType()) {
            /**
             *  服务端推送主题
             */
            case "themeDetail":
            // Both type values open the theme screen with the banner's themeUrl.
            case "theme_xbm":
                ThemeActivity.start(context, bean.themeUrl);
                break;
            /**
             *  首次购买弹窗
             */
            case "first_purchase":
                // The banner id is stored for purchase attribution before the store opens;
                // first_purchase opens it with false, no_ad with true.
                if(!TextUtils.isEmpty(bean.getBannerUrl())) {
                    EventUtils.bannerId = Uri.parse(bean.getBannerUrl()).getLastPathSegment();
                }
                EventUtils.purchaseSource = EventUtils.PurchaseSource.BANNER;
                ((TemplateActivity)context).openStore(false);
                break;
            /**
             *  去除广告弹窗
             */
            case "no_ad":
                EventUtils.purchaseSource = EventUtils.PurchaseSource.BANNER;
                ((TemplateActivity)context).openStore(true);
                break;
            /**
             *  打开画板纹理分类
             */
            case "texture":
                // Selects the tab whose title equals the type_11 string; with no match the pager
                // stays where it is.
                selectPageByTitle(getString(R.string.type_11));
                break;
            /**
             *  主题Tab
             */
            case "themeTab":
                if(activity != null) {
                    // themeTab and an empty-theme promotion_story switch the activity to tab 1;
                    // micro_social_v2 opens tab 2.
                    activity.setCurrentTab(1);
                }
                break;

            case "micro_social_v2":
                if(activity != null) {
                    activity.openTab(2);
                }
                break;
            /**
             *  展示图片
             */
            case "display":
                // Display-only slides do nothing on tap.
                break;
            /**
             *  抖音
             */
            case "theme_xbm_dy":
                if (TextUtils.isEmpty(bean.getClickUrl())) {
                    AppUtils.openUrlOrApp(context, "com.ss.android.ugc.aweme", "snssdk1128://user/profile/100000000000?refer=web&gd_label=click_wap_profile_bottom&type=need_follow&needlaunchlog=1");
                } else {
                    AppUtils.openUrlOrApp(context, "com.ss.android.ugc.aweme", bean.getClickUrl());
                }
                break;
                /**
                 * QQ群
                 */
            case "group_qq":
                // Passes the click URL and the value 2 to the group-joining helper.
                AppUtils.joinQqGroup(context, bean.getClickUrl(), 2);
                break;
            /**
             * 热门故事
             */
            case "promotion_story":
                String themeUrl = bean.themeUrl;
                if (TextUtils.isEmpty(themeUrl)) {
                    if(activity != null) {
                        activity.setCurrentTab(1);
                    }
                } else {
                    StoryActivity.start(context, themeUrl);
                }
                break;
            /**
             * 下载应用
             */
            case "promotion_app": {
                // The local context shadows the field; a detached fragment has none, so the case
                // ends without action.
                String promotionAppName = bean.promotionAppName;
                String promotionDownLoadUrl = bean.promotionDownLoadUrl;
                Context context = getContext();
                if(context == null) {
                    break;
                }
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager packageManager = context.getApplicationContext().getPackageManager();
                    // Launches the installed app when enabled, otherwise views the download URL. A
                    // missing package, a null launch intent or a failed start all fall to the
                    // catch, which tries the download URL; a second failure is dropped.
                    if(packageManager.getApplicationInfo(promotionAppName, 0).enabled) {
                        intent = packageManager.getLaunchIntentForPackage(promotionAppName);
                        context.startActivity(intent);
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(promotionDownLoadUrl));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(promotionDownLoadUrl));
                        context.startActivity(intent);
                    } catch (Exception ex) {

                    }
                }
                break;
            }

            case "mickey_ip_activity":
                // Both event screens are opened with "banner" as the entry source.
                MickeyActivity.start(context, "banner");
                break;

            case "bestWeekTopic":
                BestWeekActivity.launch(context, "banner");
                break;

            case "bestWeekTopic_result":
                // Looks up the template by name in the local database; when none is found the tap
                // does nothing.
                ImgInfo imgInfo = GreenDaoUtils.queryTemplate(bean.templateName);
                if(imgInfo != null) {
                    imgInfo.setEnterLocation("banner");
                    EventUtils.trackEvent(context, "tap_pic", EventUtils.buildPicProperties(imgInfo));
                    AppUtils.openToolPath(context, imgInfo, false, "normal");
                }
                break;

            default:
                break;
        }
    }

    private String pickBannerUrl(@NonNull BannerBean bannerBean) {
        // Picks the pad or phone image URL to match the layout chosen in initViews.
        return isPad ? bannerBean.getPadBannerUrl() : bannerBean.getBannerUrl();
    }

    /****
     * 设置Tab Padding
     ****/
    private void padFirstAndLastTabs()
    {
        // Puts a 16 dp left margin on the first tab and a 16 dp right margin on the last. The new
        // params copy only the tab's width and height from its current ones.
        if (this.tabLayout.getTabCount() > 0) {
            // first
            TabLayout.Tab tabAt = this.tabLayout.getTabAt(0);
            if (tabAt != null) {
                LinearLayout tabView = tabAt.view;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabView.getLayoutParams());
                params.leftMargin = AppUtils.dpToPx(context, 16f);
                tabView.setLayoutParams(params);
            }
            // last
            tabAt = this.tabLayout.getTabAt(this.tabLayout.getTabCount() - 1);
            if (tabAt != null) {
                LinearLayout tabView = tabAt.view;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabView.getLayoutParams());
                params.rightMargin = AppUtils.dpToPx(context, 16f);
                tabView.setLayoutParams(params);
            }
        }
    }

    /****
     * 主界面跳转模板
     ****/
    public void showTemplateTab()
    {
        // Posted so the selection runs after the pager has handled pending layout and adapter
        // changes; then selects the type_100 tab and reloads the first bonus page.
        viewPager.post(() -> {
            selectPageByTitle(AppUtils.getAppString(R.string.type_100));
            refreshBonusFragment();
        });
    }

    private void selectPageByTitle(String title)
    {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // Scans titles in order and selects the first exact match; with no match the current
            // page is kept.
            int count = viewPager.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                String pageTitle = (String) adapter.getPageTitle(i);
                if (title.equals(pageTitle)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads the fragment's own list objects, so count, pages and titles always reflect their
     * current contents; callers must notify after changing them.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        public List<BaseLazyFragment> fragmentList;
        public List<String> titleList;

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior, List<BaseLazyFragment> fragmentList, List<String> titleList) {
            super(fm, behavior);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        /**
         * 刷新底部tab必须添加，否则刷新无效
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting POSITION_NONE for every page makes each notifyDataSetChanged destroy and
            // rebuild all pages instead of keeping them by position.
            return POSITION_NONE;
        }
    }
}
