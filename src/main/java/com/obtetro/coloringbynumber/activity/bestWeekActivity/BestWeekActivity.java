/*
 * Shows a weekly-best voting list in a two-column grid and reacts to taps on its items. The
 * presenter loads the data and reports back through showItems, showLoading/hideLoading and the
 * error-view methods. A like tap opens the coloring screen directly, or first offers a reward
 * popup when the picture is locked. A vote tap goes through the presenter, and its success comes
 * back through onVoteSuccess. A reward video is requested in initData. When one finishes,
 * grantPendingReward acts on the shared fields pendingRewardCategory and selectedImg, which
 * showRewardPopup or onVoteSuccess set beforehand.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.PreViewImageActivity;
import com.obtetro.coloringbynumber.base.BaseMvpActivity;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.List;

import app.popup.GridSpacingDecoration2;
import app.popup.BestWeekVotePopup;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;

import popup.RewardPopupHelper;

import payment.AdStateListener;

import org.greenrobot.eventbus.EventBus;

import ads.AdCallback;
import ads.AdEligibility;

import bestweek.BestWeekContract;
import bestweek.BestWeekPresenter;

import z3.SaleType;

/**
 * Works as the MVP view for BestWeekPresenter, the child-click listener for the grid adapter, and
 * the callback for the ad and purchase helpers.
 */
public class BestWeekActivity extends BaseMvpActivity<BestWeekPresenter> implements BestWeekContract.View2,
        BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener, AdStateListener, AdCallback {

    public AdapterBestWeek adapter;
    public RecyclerView recyclerView;
    public ConstraintLayout errorView;
    public Button retryButton;
    public ImageView backView;
    public BestWeekVotePopup discountPopup;
    public GridSpacingDecoration2 spacingDecoration;
    public ConstraintLayout loadingView;

    /**
     * Running vertical scroll distance in pixels, summed from each onScrolled dy, and used only
     * for the header fade.
     */
    public int scrollOffset = 0;
    /**
     * Fade distance in pixels, set from 155 dp in initViews; at this offset the header becomes
     * fully opaque.
     */
    public int scrollThreshold;
    public RewardPopupHelper<AppCompatActivity, BestWeekActivity> rewardPopup;
    /**
     * The locked picture whose reward popup was last shown; grantPendingReward unlocks and opens
     * it.
     */
    public ImgInfo selectedImg;
    /**
     * Which reward a completed reward video should grant; grantPendingReward resets it to null
     * once it has acted.
     */
    public RewardCategory pendingRewardCategory;

    /**
     * The enterLocation extra is read back in initData and onVoteSuccess as an analytics property.
     */
    public static void launch(Context context, String enterLocation) {
        Intent intent = new Intent(context, BestWeekActivity.class);
        intent.putExtra("enterLocation", enterLocation);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_best_week;
    }


    @Override
    public BestWeekPresenter createPresenter() {
        return new BestWeekPresenter();
    }

    /**
     * The retry listener is set again on every show; a retry hides the error view and runs
     * initData, which requests a new ad and reloads the list.
     */
    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(v -> {
            EventUtils.trackEvent(this, "network_retry", "location", "theme_inner");
            hideErrorView();
            initData();
        });
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        EventUtils.trackEvent(this, "meizhouzuijia_enter", "location", getIntent().getStringExtra("enterLocation"));
        requestRewardAd();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.best_recycler);
        // A zero change duration makes the setShowLike/setNewData refreshes redraw items at once
        // instead of cross-fading them.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        errorView = findViewById(R.id.error_view);
        retryButton = findViewById(R.id.btn_try_again);
        loadingView = findViewById(R.id.loading_view);

        backView = findViewById(R.id.back);
        // Posts MessageEvent 1000 before finishing; onKeyDown reuses this path through
        // performClick.
        backView.setOnClickListener(v -> {
            EventBus.getDefault().post(new MessageEvent(1000));
            finish();
        });
        RelativeLayout bestWeekBg = findViewById(R.id.best_week_bg);
        TextView title = findViewById(R.id.title);
        title.setText("每周最佳投票");
        // The header starts fully transparent and the scroll listener below fades it in.
        bestWeekBg.setAlpha(0);
        scrollThreshold = AppUtils.dpToPx(this, 155);
        // Fade the header background in as the list scrolls down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy is negative when scrolling up, so the offset shrinks back toward zero and the
                // header fades out again.
                scrollOffset += dy;
                if (scrollOffset < scrollThreshold) {
                    // For example, with a threshold of 465 px, an offset of 93 gives alpha 0.2;
                    // from 465 px onward alpha stays at 1.
                    float alpha = scrollOffset * 1.0f / scrollThreshold;
                    bestWeekBg.setAlpha(alpha);
                } else {
                    bestWeekBg.setAlpha(1.0f);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the buttons of the reward popup: remove ads opens the purchase window, cancel
        // dismisses the popup, and watch plays a reward video.
        switch (view.getId()) {
            case R.id.template_reward_remove_ad:
                showPurchaseWindow(null, this, this, false, null);
                break;
            case R.id.template_reward_cancel:
                if (rewardPopup != null) {
                    rewardPopup.dismiss();
                }
                break;
            case R.id.template_reward_watch_reward_click_holder:
                EventUtils.trackRewardTrigger(this, "pic");
                AppUtils.trackAdjustEvent("882kak");
                // The reward itself comes later through onAdComplete; when no video is ready, the
                // user gets a toast and a fresh load starts for the next try.
                if (AdEligibility.isRewardReady(this)) {
                    AdEligibility.show(this, AdType.REWARD_VIDEO);
                } else {
                    AppUtils.showShortToast(R.string.string_12);
                    AdEligibility.load(this, AdType.REWARD_VIDEO);
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (discountPopup != null && discountPopup.isShowing()) {
            discountPopup.dismiss();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The item may be null, so each branch checks it before use.
        BestWeekMultipleItem bestWeekMultipleItem = (BestWeekMultipleItem) baseQuickAdapter.getItem(i);
        if (view.getId() == R.id.lottie_like) {
            if (bestWeekMultipleItem == null || bestWeekMultipleItem.imgInfo == null) {
                return;
            }
            bestWeekMultipleItem.imgInfo.setEnterLocation("activity_meizhouzuijia");
            EventUtils.recordClickedItem(bestWeekMultipleItem.imgInfo, EventUtils.ClickPosition.TEMPLATE);
            EventUtils.trackEvent(activityContext, "tap_pic", EventUtils.buildPicProperties(bestWeekMultipleItem.imgInfo));
            if (userProperty != null) {
                userProperty.setPic_taped(userProperty.getPic_taped() + 1);
                EventUtils.setUserProperties(activityContext, "pic_taped", userProperty.getPic_taped());
            }
            // Users in certain channels that are not restricted, and special users, skip the lock
            // check and open the picture at once.
            if (ChannelUtils.isSanxingChannel(activityContext) && !ChannelUtils.isSanxingRestricted(activityContext)) {
                openToolPath(bestWeekMultipleItem.imgInfo, false);
                return;
            }
            if (ChannelUtils.isHuaweiChannel(activityContext) && !ChannelUtils.isHuaweiRestricted(activityContext)) {
                openToolPath(bestWeekMultipleItem.imgInfo, false);
                return;
            }
            if (AppPrefs.isSpecialUser(activityContext)) {
                openToolPath(bestWeekMultipleItem.imgInfo, false);
                return;
            }
            // A locked or premium-locked picture opens directly only after a reward has set
            // isSubscriptionUsed to 1; otherwise the reward popup is shown first.
            if (bestWeekMultipleItem.imgInfo.getSaleType() == SaleType.LOCKED || bestWeekMultipleItem.imgInfo.getSaleType() == SaleType.PREMIUM_LOCKED) {
                if (bestWeekMultipleItem.imgInfo.getIsSubscriptionUsed() == 1) {
                    openToolPath(bestWeekMultipleItem.imgInfo, false);
                } else {
                    showRewardPopup(bestWeekMultipleItem.imgInfo);
                }
            } else {
                openToolPath(bestWeekMultipleItem.imgInfo, false);
            }
        } else if (view.getId() == R.id.iv_pic) {
            if (bestWeekMultipleItem == null || bestWeekMultipleItem.imgInfo == null) {
                return;
            }
            EventUtils.trackEvent(this, "meizhouzuijia_pic_tap");
            Intent intent = new Intent(this, PreViewImageActivity.class);
            intent.putExtra("theme_url", bestWeekMultipleItem.coverUrl);
            startActivity(intent);
            this.overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
        } else if (view.getId() == R.id.iv_best_week_vote) {
            // Voting needs a network connection; the presenter reports success through
            // onVoteSuccess.
            if (AppUtils.isNetworkAvailable(this)) {
                if (presenter != null && bestWeekMultipleItem != null) {
                    presenter.vote(bestWeekMultipleItem.imgInfo.getId(), bestWeekMultipleItem.weekId);
                }
            } else {
                AppUtils.showShortToast("网络链接失败");
            }
        }
    }


    @Override
    public void showItems(List<BestWeekMultipleItem> list, boolean isBest, boolean isVoted) {
        // isBest marks the first build, which creates the adapter, layout manager and decoration;
        // the else branch only updates them, so it relies on an earlier isBest call.
        if (isBest) {
            adapter = new AdapterBestWeek(list);
            adapter.setShowLike(isVoted);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Position 0 and items of type 1 or 3 take both columns; all others take one,
                    // so two of them share a row.
                    if (i == 0) {
                        return 2;
                    }
                    if (adapter != null) {
                        BestWeekMultipleItem bestWeekMultipleItem = adapter.getItem(i);

                        if (bestWeekMultipleItem != null && (bestWeekMultipleItem.getItemType() == 1 || bestWeekMultipleItem.getItemType() == 3)) {
                            return 2;
                        }
                    }
                    return 1;
                }
            });
            recyclerView.setAdapter(adapter);
            // The decoration is added only here, because adding it again on updates would stack
            // spacing; later calls just change its item count and header flag.
            spacingDecoration = new GridSpacingDecoration2(list.size());
            spacingDecoration.setHeaderEnabled(isVoted);
            recyclerView.addItemDecoration(spacingDecoration);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setOnItemChildClickListener(this);
        } else {
            spacingDecoration.setItemCount(list.size());
            spacingDecoration.setHeaderEnabled(isVoted);
            if (adapter != null) {
                adapter.setShowLike(isVoted);
                adapter.setNewData(list);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets AdEligibility pick up again when the screen returns to the foreground.
        AdEligibility.resume(this);
    }

    private void requestRewardAd() {
        // Registers this activity as the ad callback, so the onAd* methods below receive the
        // reward video events.
        AdEligibility.init(this, this, null);
        AdEligibility.load(this, AdType.REWARD_VIDEO);
    }

    @Override
    public void onAdStarted(AdType type, AdPlatform platform) {

    }

    /**
     * A reward video closed before its end grants nothing: only onAdComplete grants the reward.
     */
    @Override
    public void onAdClosed(AdType type, AdPlatform platform) {
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardImpression(this, "bestWeek");
            // Loads the next reward video right away, so a later tap finds one ready.
            AdEligibility.load(this, AdType.REWARD_VIDEO);
        } else if (type == AdType.INTERSTITIAL) {
            AppPrefs.setInterstitialShowing(this, false);
        }
    }

    @Override
    public void onAdError(AdType type, AdPlatform platform, int code, String message) {

    }

    @Override
    public void onAdShow(AdType type, AdPlatform platform) {
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardPlay(this);
        }
    }

    @Override
    public void onAdComplete(AdType type, AdPlatform platform) {
        // Only a completed reward video grants the pending reward, and another is then loaded for
        // the next use.
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.trackRewardImpression(this, "bestWeek");
            EventUtils.trackRewardCallback(this, "bestWeek");
            grantPendingReward();
            AdEligibility.load(this, AdType.REWARD_VIDEO);
        }
    }

    @Override
    public void onNativeAdLoaded(AdPlatform platform, FrameLayout adContainer) {

    }

    @Override
    public void onPurchaseResult(int result) {
        // Result 0 counts as success, 2 as a cancel, and any other value as a failure; each case
        // is tracked separately.
        switch (result) {
            case 0:
                // The real price is cast to int before it is added, so a price of 4.99 adds 4 to
                // the stored total.
                AppPrefs.setUserTotalSpend(this, AppPrefs.getUserTotalSpend(this) + (int) selectedPurchase.getPurchaseRealPrice());
                AppUtils.trackPurchase(this, selectedPurchase);
                AppPrefs.setPurchased(this, true);
                EventBus.getDefault().post(new MessageEvent(1002));
                if (rewardPopup != null) {
                    rewardPopup.dismiss();
                }
                if (adapter != null) {
                    // Redraws every item so the list reflects the new purchase state.
                    adapter.notifyDataSetChanged();
                }
                EventUtils.trackPurchase(this, "purchase_success", selectedPurchase);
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
    public void onAdViewReady(AdPlatform platform, View adView) {

    }

    @Override
    public void onVoteSuccess() {
        // Makes a reward video completed while the vote popup is up double the gift in
        // grantPendingReward instead of unlocking a picture.
        pendingRewardCategory = RewardCategory.PAINT_GIFT_DOUBLE;
        if (discountPopup == null) {
            discountPopup = new BestWeekVotePopup(this);
        }
        if (!discountPopup.isShowing()) {
            EventUtils.trackEvent(this, "meizhouzuijia_show_popview_3");
            // The popup is reused across votes and shown only when it is not already showing,
            // which avoids a second show on the same window.
            discountPopup.showAtLocation(recyclerView, 0, 0, 0);
        }
        if (presenter != null) {
            EventUtils.trackEvent(this, "meizhouzuijia_submit", "location", getIntent().getStringExtra("enterLocation"));
            // The header spacing and like state are switched on before the refresh, so the
            // reloaded list appears in its voted layout.
            spacingDecoration.setHeaderEnabled(true);
            adapter.setShowLike(true);
            presenter.refreshData();
        }
    }

    private void showRewardPopup(ImgInfo imgInfo) {
        // These fields stay set until a reward video completes, and grantPendingReward then reads
        // them.
        selectedImg = imgInfo;
        pendingRewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        EventUtils.purchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.picId = imgInfo.getName();
        if (rewardPopup == null) {
            rewardPopup = new RewardPopupHelper<>(this, this);
        }

        // The popup is shown first and then given the picture to display.
        rewardPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        rewardPopup.setImgInfo(imgInfo);
    }

    /**
     * Always dismisses the reward popup; it then acts on the pending category, if any, and clears
     * it, so each completed video grants at most one reward.
     */
    private void grantPendingReward() {
        if (rewardPopup != null) {
            rewardPopup.dismiss();
        }
        if (pendingRewardCategory != null) {
            if (pendingRewardCategory == RewardCategory.TEMPLATE_SIMPLE && selectedImg != null) {
                // With the flag set, later like taps on this picture open it directly in
                // onItemChildClick.
                selectedImg.setIsSubscriptionUsed(1);
                EventUtils.trackEvent(this, "reward_pic", EventUtils.buildPicProperties(selectedImg));
                Intent intent = new Intent(this, NewToolPathActivity.class);
                intent.putExtra("svg_path", selectedImg.getId());
                intent.putExtra("enter_with_reward", true);
                intent.putExtra("type_finish", true);
                // Request code 1 matches the one used in openToolPath; unlike that path, this one
                // passes enter_with_reward as true.
                startActivityForResult(intent, 1);
            } else if (pendingRewardCategory == RewardCategory.PAINT_GIFT_DOUBLE) {
                if (discountPopup != null) {
                    discountPopup.showDoubleReward();
                }
                EventUtils.trackEvent(this, "meizhouzuijia_show_popview_4");
                PainByNumberInfoBean painByNumberInfoBean = GreenDaoUtils.queryAppInfoBean();
                if (painByNumberInfoBean != null) {
                    // Adds one hint to the stored app info and writes it back; nothing is granted
                    // if no record is found.
                    painByNumberInfoBean.setEditHintCount(painByNumberInfoBean.getEditHintCount() + 1);
                    GreenDaoUtils.updateAppInfoBean();
                }
            }
        }
        pendingRewardCategory = null;
    }

    /**
     * Every call in this class passes enterWithReward as false; the rewarded entry is built
     * separately in grantPendingReward.
     */
    private void openToolPath(ImgInfo imgInfo, boolean enterWithReward) {
        if (activityContext != null) {
            Intent intent = new Intent(this, NewToolPathActivity.class);
            intent.putExtra("svg_path", imgInfo.getId());
            intent.putExtra("enter_with_reward", enterWithReward);
            intent.putExtra("type_finish", true);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen as the back button does, unless the base class consumes it.
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backView.performClick();
            return true;
        }
        // Keys other than back go unhandled here, so the system's default handling applies.
        return false;
    }

}
