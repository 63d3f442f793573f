/*
 * Abstract base for the app's screens: onCreate loads the stored user and app info beans and
 * creates a SoundPlayer, then sets the subclass layout and calls initViews before initData. Its
 * main job is a full-screen store popup built from PurchaseConfig's item list; every tap records
 * the chosen item in selectedPurchase and then either starts PurchaseConfig.startWeChatPay or
 * hands a reward-video item to the caller's PurchaseListener. A splash-ad overlay is tied to the
 * lifecycle: onStop of the activity named by AppUtils.getSourceTag clears splashAllowed when the
 * app has left the foreground. The next onResume then adds the splash window through
 * WindowManager, and AdController callbacks or a one-second handler message remove it. It also
 * offers lazily built dialogs, a week-card popup, a hint-task check on RxJava with a reward
 * animation, and shop-icon setup.
 */
package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.priletec.ads.AdController;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.NetworkUtils;
import app.util.SoundPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.Observable;

import pl.droidsonroids.gif.GifDrawable;

import payment.AdStateListener;

import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import pl.droidsonroids.gif.GifImageView;

import io.reactivex.disposables.Disposable;

import store.purchase.PurchaseConfig;

import adapter.PurchaseAdapter;

import listener.PurchaseListener;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null until then.
     */
    public Context activityContext;

    /**
     * Read from GreenDaoUtils in onCreate; onPause calls the matching GreenDaoUtils update methods
     * for the app info and user property beans.
     */
    public PainByNumberInfoBean appInfo;
    public UserPropertyBean userProperty;
    /**
     * Created in onCreate, then paused and resumed with the activity and released in onDestroy, so
     * every lifecycle method after onCreate relies on it being non-null.
     */
    public SoundPlayer lifecycleHelper;
    /**
     * Stays true while the app is in use; onStop clears it when the source activity goes to the
     * background, and onResume sets it back to true, showing the splash ad only when it found it
     * false.
     */
    public boolean splashAllowed = true;
    /**
     * True from showSplashAd until the timeout message, a failed load or an impression ends the
     * splash; while it is true, onResume does not start another splash.
     */
    public boolean splashActive;
    /**
     * Only ever cleared in this class; while it is true, onResume re-arms splashAllowed without
     * showing a splash.
     */
    public boolean splashPending;
    /**
     * Inflated once on the first splash and reused; splashContainer is the view AdController loads
     * the ad into, and windowManager is fetched again on each showSplashAd.
     */
    public View splashView;
    public FrameLayout splashContainer;
    public WindowManager windowManager;

    /**
     * The handler's what-code for the splash timeout; showSplashAd posts it with a 1000 ms delay.
     */
    protected static final int SPLASH_MESSAGE = 180;

    /**
     * Runs on the main looper; every message goes to handleSplashMessage, which acts only on
     * SPLASH_MESSAGE.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            handleSplashMessage(msg);
        }
    };

    /**
     * Passing null to removeCallbacksAndMessages drops every pending callback and message of that
     * handler. Nulling handlers[i] only changes the varargs array, so the caller's own field keeps
     * its Handler reference.
     */
    public void releaseHandlers(Handler... handlers) {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i] != null) {
                handlers[i].removeCallbacksAndMessages(null);
                handlers[i] = null;
            }
        }
    }

    /**
     * The item most recently tapped in any store row or list entry, assigned before payment or the
     * reward-ad callback starts.
     */
    public PurchaseBean selectedPurchase;
    /**
     * A one-shot flag: onResume clears it and skips exactly one splash ad when it is set.
     */
    public boolean skipNextResume;
    public void setSkipNextResume(boolean skip) {
        skipNextResume = skip;
    }

    public void setSelectedPurchase(PurchaseBean selectedPurchase) {
        this.selectedPurchase = selectedPurchase;
    }

    public AlertDialog messageDialog;
    /**
     * The dialog is built on the first call and then reused, so only the message text changes on
     * later calls; its button just dismisses it.
     */
    public void showMessageDialog(String message) {
        if (messageDialog == null) {
            messageDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.string_7),
                    (dialog, which) -> {
                        if (messageDialog != null) {
                            messageDialog.dismiss();
                        }
                    })
                .create();
        }
        messageDialog.setMessage(message);
        // Showing is skipped while the activity is finishing, when its window may already be going
        // away.
        if (!isFinishing()) {
            messageDialog.show();
        }
    }

    public AlertDialog storageFullDialog;
    /**
     * Title and message are set only when the dialog is first built; later calls just show the
     * same dialog again.
     */
    public void showStorageFullDialog(){
        if (storageFullDialog == null) {
            storageFullDialog = new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.quit),
                    (dialog, which) -> {
                        if (storageFullDialog != null) {
                            storageFullDialog.dismiss();
                        }
                    })
                .create();
            storageFullDialog.setTitle("存储空间不足");
            storageFullDialog.setMessage("请清除存储空间,以便正常涂色,不影响游戏体验");
        }
        if (!isFinishing()) {
            storageFullDialog.show();
        }
    }

    /**
     * Built on the first showPurchaseWindow call and reused afterwards, so the layout variant,
     * bound views and captured callback and listener from that first call stay in place.
     */
    public PopupWindow storePopup;

    /**
     * The beans below are filled by matching item names in showPurchaseWindow. The view fields are
     * bound from whichever layout variant was inflated; views that the other variant does not bind
     * (for example noAdLayout or discountGiftNameText) stay null.
     */
    public PurchaseAdapter purchaseAdapter;
    public PurchaseBean discountGiftPurchase;
    public PurchaseBean oneGiftPurchase;
    public PurchaseBean noAdPurchase;
    public PurchaseBean firstPurchase;
    public PurchaseBean weekCardPurchase;
    public TextView purchaseNameText;
    public RelativeLayout noAdLayout;
    public TextView noAdGetText;
    public RelativeLayout saleContainer;
    public TextView discountGiftNameText;
    public TextView discountGiftGetText;
    public RelativeLayout firstPurchaseLayout;
    public TextView firstPurchaseNameText;
    public TextView firstPurchaseGetText;
    public TextView oneGiftNameText;
    public TextView oneGiftGetText;
    public RelativeLayout oneGiftLayout;
    public PopupWindow weekCardPopup;
    /**
     * mickeyGifView holds the loaded GIF version as a String tag; gifDrawable is played during the
     * reward animation and lottieView is the overlay animation.
     */
    public GifImageView mickeyGifView;
    public GifDrawable gifDrawable;
    public LottieAnimationView lottieView;
    public ImageView shopIconView;


    /**
     * Read by the click lambdas when a tap happens, not when they were created, so the flag from
     * the latest showPurchaseWindow call applies to listeners built by an earlier call.
     */
    public boolean trackPurchaseStart;
    /**
     * Builds the store popup on first use from a copy of PurchaseConfig's list: items with known
     * names are pulled into featured rows and the rest go to a vertical RecyclerView. Then it
     * either shows the popup (trackPurchaseStart true) or, without showing it, taps the
     * first-purchase row if it is visible.
     */
    public void showPurchaseWindow(View showPosition, AdStateListener callback, View.OnClickListener cancelClickListener, boolean trackPurchaseStart, PurchaseListener stateFragment) {

        this.trackPurchaseStart=trackPurchaseStart;
        if (storePopup == null) {
            // The layout variant is decided only here, when the popup is first built; a change in
            // version or paid status later does not rebuild it.
            if (AppPrefs.isNewToolVersion() && AppUtils.isPaidUser()) {

                View popView = LayoutInflater.
                        from(this).
                        inflate(R.layout.popupwindow_new_tool_store, null);
                popView.findViewById(R.id.purchase_cancel_iv).setOnClickListener(cancelClickListener);

                TextView purchaseHelpView = popView.findViewById(R.id.purchase_help_tv);
                purchaseHelpView.setOnClickListener(v -> FeedbackActivity.launch(BaseActivity.this));
                purchaseHelpView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                discountGiftNameText = popView.findViewById(R.id.discount_gift_name_tv);
                discountGiftGetText = popView.findViewById(R.id.discount_gift_get_tv);
                firstPurchaseLayout = popView.findViewById(R.id.purchase_first_rl);
                firstPurchaseNameText = popView.findViewById(R.id.purchase_first_name_tv);
                firstPurchaseGetText = popView.findViewById(R.id.purchase_fist_get_tv);

                oneGiftLayout = popView.findViewById(R.id.purchase_one_gift_rl);
                oneGiftNameText = popView.findViewById(R.id.purchase_one_gift_name_tv);
                oneGiftGetText = popView.findViewById(R.id.purchase_one_gift_get_tv);

                // Copied into a new ArrayList so the remove calls below change only this copy, not
                // the list held by PurchaseConfig.
                List<PurchaseBean> purchaseBeanList = new ArrayList<>(
                        PurchaseConfig.getPurchaseList(this));
                // Names match case-insensitively and each later match overwrites the slot. For
                // example, [noad, one_gift, x] sets noAdPurchase and oneGiftPurchase. In this
                // variant only the discount gift, one gift and first purchase are removed, so a
                // noad or weeks_card item stays in the adapter list.
                for (int i = 0; i < purchaseBeanList.size(); i++) {
                    if ("first_purchase".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("first_purchase_430".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("test_first_purchase"
                            .equalsIgnoreCase(purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("a_first_purchase"
                            .equalsIgnoreCase(purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("test_noad".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        noAdPurchase = purchaseBeanList.get(i);
                    } else if ("noad".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        noAdPurchase = purchaseBeanList.get(i);
                    } else if ("a_noad".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        noAdPurchase = purchaseBeanList.get(i);
                    } else if ("weeks_card".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        weekCardPurchase = purchaseBeanList.get(i);
                    } else if ("one_gift".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        oneGiftPurchase = purchaseBeanList.get(i);
                    }else if("first_purchase_new_tool".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())){
                        firstPurchase=purchaseBeanList.get(i);
                    }else if("discount_gift_new_tool".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())){
                        discountGiftPurchase = purchaseBeanList.get(i);
                    }
                }
                // Commas in the content become line breaks, and the price is rounded to a whole
                // number, e.g. a real price of 5.99 shows as "¥ 6".
                if(discountGiftPurchase != null){
                    purchaseBeanList.remove(discountGiftPurchase);
                    if (!TextUtils.isEmpty(discountGiftPurchase.getPurchaseContent())) {
                        discountGiftNameText.setText(discountGiftPurchase.getPurchaseContent().replace(",","\n"));
                    }
                    discountGiftGetText.setText("¥ "+Math.round(discountGiftPurchase.getPurchaseRealPrice()));
                    // In this variant the tap target for the discount gift is its price text, not
                    // a surrounding layout.
                    discountGiftGetText.setOnClickListener(v -> {
                        selectedPurchase = discountGiftPurchase;

                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, discountGiftPurchase, callback);
                    });
                }
                if (oneGiftPurchase != null) {
                    purchaseBeanList.remove(oneGiftPurchase);
                    if (!TextUtils.isEmpty(oneGiftPurchase.getPurchaseContent())) {
                        oneGiftNameText.setText(oneGiftPurchase.getPurchaseContent().replace(",","\n"));
                    }
                    oneGiftGetText.setText("¥ "+Math.round(oneGiftPurchase.getPurchaseRealPrice()));
                    oneGiftLayout.setOnClickListener(v -> {
                        selectedPurchase = oneGiftPurchase;

                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, oneGiftPurchase, callback);
                    });
                }
                if (firstPurchase != null) {
                    purchaseBeanList.remove(firstPurchase);
                    if (!TextUtils.isEmpty(firstPurchase.getPurchaseContent())) {
                        firstPurchaseNameText.setText(firstPurchase.getPurchaseContent().replace(",","\n"));
                    }
                    firstPurchaseGetText.setText("¥ "+Math.round(firstPurchase.getPurchaseRealPrice()));
                    firstPurchaseLayout.setOnClickListener(v -> {
                        selectedPurchase = firstPurchase;

                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, firstPurchase, callback);
                    });
                }
                // Reward-video items go only to stateFragment.onRewardAdClick, with no tracking or
                // payment, and nothing happens when stateFragment is null; every other item is
                // tracked when the flag is set and then paid for.
                RecyclerView storeRecyclerView = popView.findViewById(R.id.purchase_list_view);
                purchaseAdapter = new PurchaseAdapter(purchaseBeanList, this);
                purchaseAdapter.setOnItemClickListener(purchaseBean -> {
                    selectedPurchase = purchaseBean;

                    if ("reward_video_purchase".equalsIgnoreCase(purchaseBean.getPurchaseItemName())) {
                        if(stateFragment!=null){
                            stateFragment.onRewardAdClick(selectedPurchase);
                        }
                    } else {
                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, purchaseBean, callback);
                    }
                });
                storeRecyclerView.setAdapter(purchaseAdapter);
                storeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

                // Full-screen popup; clipping is disabled so the window may extend past the screen
                // edges.
                storePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                storePopup.setClippingEnabled(false);
                storePopup.setAnimationStyle(R.style.anim_popupWindow);

            } else {

                // The second variant also binds a no-ad row, and it hides the row of any featured
                // item that is not in the list.
                View popView = LayoutInflater.
                        from(this).
                        inflate(R.layout.popupwindow_new_store, null);
                popView.findViewById(R.id.purchase_cancel_iv).setOnClickListener(cancelClickListener);

                TextView purchaseHelpView = popView.findViewById(R.id.purchase_help_tv);
                purchaseHelpView.setOnClickListener(v -> FeedbackActivity.launch(BaseActivity.this));
                purchaseHelpView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                firstPurchaseLayout = popView.findViewById(R.id.purchase_first_rl);
                purchaseNameText = popView.findViewById(R.id.purchase_name_tv);
                firstPurchaseNameText = popView.findViewById(R.id.purchase_first_name_tv);
                firstPurchaseGetText = popView.findViewById(R.id.purchase_fist_get_tv);
                noAdLayout = popView.findViewById(R.id.purchase_no_ad_rl);
                noAdGetText = popView.findViewById(R.id.purchase_no_ad_get_tv);
                oneGiftLayout = popView.findViewById(R.id.purchase_one_gift_rl);
                oneGiftNameText = popView.findViewById(R.id.purchase_one_gift_name_tv);
                oneGiftGetText = popView.findViewById(R.id.purchase_one_gift_get_tv);

                List<PurchaseBean> purchaseBeanList = new ArrayList<>(
                        PurchaseConfig.getPurchaseList(this));
                for (int i = 0; i < purchaseBeanList.size(); i++) {
                    if ("first_purchase".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("first_purchase_430".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("test_first_purchase"
                            .equalsIgnoreCase(purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("a_first_purchase"
                            .equalsIgnoreCase(purchaseBeanList.get(i).getPurchaseItemName())) {
                        firstPurchase = purchaseBeanList.get(i);
                    } else if ("test_noad".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        noAdPurchase = purchaseBeanList.get(i);
                    } else if ("noad".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        noAdPurchase = purchaseBeanList.get(i);
                    } else if ("a_noad".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        noAdPurchase = purchaseBeanList.get(i);
                    } else if ("weeks_card".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        weekCardPurchase = purchaseBeanList.get(i);
                    } else if ("one_gift".equalsIgnoreCase(
                            purchaseBeanList.get(i).getPurchaseItemName())) {
                        oneGiftPurchase = purchaseBeanList.get(i);
                    }
                }
                // The week card is removed from the list but gets no row of its own in this
                // variant.
                if (weekCardPurchase != null) {
                    purchaseBeanList.remove(weekCardPurchase);
                }
                if (oneGiftPurchase != null) {
                    purchaseBeanList.remove(oneGiftPurchase);
                    if (!TextUtils.isEmpty(oneGiftPurchase.getPurchaseContent())) {
                        // The line break is added only when the content splits into exactly two
                        // parts: "a,b" shows as two lines, while "a,b,c" or "a" is shown unchanged
                        // with its commas.
                        String desc=oneGiftPurchase.getPurchaseContent();
                        String[] descs=desc.split(",");
                        StringBuilder builder=null;
                        if(descs.length==2){
                            builder=new StringBuilder();
                            builder.append(descs[0]).append("\n").append(descs[1]);
                        }
                        oneGiftNameText.setText(builder!=null?builder.toString():desc);
                    } else {
                        // Without content, the text comes from the purchase_content format string
                        // filled with the item's hint count.
                        String name = getString(R.string.purchase_content, oneGiftPurchase.getHintCount());
                        oneGiftNameText.setText(name);
                    }
                    oneGiftGetText.setText("¥ " + Math.round(oneGiftPurchase.getPurchaseRealPrice()));

                    oneGiftLayout.setOnClickListener(v -> {
                        selectedPurchase = oneGiftPurchase;

                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, oneGiftPurchase, callback);
                    });
                } else {
                    oneGiftLayout.setVisibility(View.GONE);
                }
                if (firstPurchase != null) {
                    purchaseBeanList.remove(firstPurchase);
                    if (!TextUtils.isEmpty(firstPurchase.getPurchaseContent())) {
                        String desc=firstPurchase.getPurchaseContent();
                        String[] descs=desc.split(",");
                        StringBuilder builder=null;
                        if(descs.length==2){
                            builder=new StringBuilder();
                            builder.append(descs[0]).append("\n").append(descs[1]);
                        }
                        firstPurchaseNameText.setText(builder!=null?builder.toString():desc);
                    } else {
                        // Same fallback as the one gift, with string_13 appended to the formatted
                        // text.
                        String name = getString(R.string.purchase_content, firstPurchase.getHintCount());
                        name += getString(R.string.string_13);
                        firstPurchaseNameText.setText(name);
                    }

                    firstPurchaseGetText.setText("¥ " + Math.round(firstPurchase.getPurchaseRealPrice()));
                    firstPurchaseLayout.setOnClickListener(v -> {
                        selectedPurchase = firstPurchase;

                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, firstPurchase, callback);
                    });
                } else {
                    firstPurchaseLayout.setVisibility(View.GONE);
                }
                if (noAdPurchase != null) {
                    purchaseBeanList.remove(noAdPurchase);
                    if (!TextUtils.isEmpty(noAdPurchase.getPurchaseContent())) {
                        // The no-ad content goes to purchaseNameText; with empty content the
                        // layout's own text stays.
                        purchaseNameText.setText(noAdPurchase.getPurchaseContent());
                    }
                    noAdGetText.setText("¥ " + Math.round(noAdPurchase.getPurchaseRealPrice()));
                    noAdLayout.setOnClickListener(v -> {
                        selectedPurchase = noAdPurchase;

                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, noAdPurchase, callback);
                    });
                } else {
                    noAdLayout.setVisibility(View.GONE);
                }
                RecyclerView storeRecyclerView = popView.findViewById(R.id.purchase_list_view);
                purchaseAdapter = new PurchaseAdapter(purchaseBeanList, this);
                purchaseAdapter.setOnItemClickListener(purchaseBean -> {
                    selectedPurchase = purchaseBean;

                    if ("reward_video_purchase".equalsIgnoreCase(purchaseBean.getPurchaseItemName())) {
                        if(stateFragment!=null){
                            stateFragment.onRewardAdClick(selectedPurchase);
                        }
                    } else {
                        if(BaseActivity.this.trackPurchaseStart){
                            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",selectedPurchase);

                        }
                        PurchaseConfig.startWeChatPay(BaseActivity.this, purchaseBean, callback);
                    }
                });
                storeRecyclerView.setAdapter(purchaseAdapter);
                storeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

                storePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                storePopup.setClippingEnabled(false);
                storePopup.setAnimationStyle(R.style.anim_popupWindow);
            }
        }
        // On each call, rows are hidden by stored state (special user, first purchase no longer
        // offered, one gift already bought); nothing here makes a hidden row visible again.
        if(trackPurchaseStart){
            if (AppPrefs.isSpecialUser(this)) {
                if (noAdLayout != null) {
                    noAdLayout.setVisibility(View.GONE);
                }
            }

            if (!AppPrefs.isFirstPurchase(this)) {
                if (firstPurchaseLayout != null) {
                    firstPurchaseLayout.setVisibility(View.GONE);
                }
            }
            if (AppPrefs.hasBuyOneGift(this)) {
                if (oneGiftLayout != null) {
                    oneGiftLayout.setVisibility(View.GONE);
                }
            }

            // storePopup is non-null here because the branch above builds it whenever it is
            // missing.
            storePopup.showAtLocation(showPosition, Gravity.NO_GRAVITY, 0, 0);

        } else {

            // Without showing the store window, start the first purchase directly if it is offered
            if (firstPurchaseLayout != null && firstPurchaseLayout.getVisibility() == View.VISIBLE) {
                // performClick runs the row's listener, which starts payment for firstPurchase;
                // since trackPurchaseStart is false, that listener does not track, and the event
                // below is recorded instead.
                firstPurchaseLayout.performClick();
            }
            // Recorded whether or not the row was clicked.
            EventUtils.trackPurchase(BaseActivity.this, "purchase_start",firstPurchase);

        }

    }

    /**
     * The popup is built once, with the same listener attached to both the card body and the close
     * button; later calls only show it again, keeping the first listener.
     */
    public void showWeekCardPopup(ViewGroup showPosition, View.OnClickListener onClickListener, int imageRes) {
        if (weekCardPopup == null) {
            View view = LayoutInflater.
                    from(this).
                    inflate(R.layout.popwindow_week_card_first, null);
            view.findViewById(R.id.week_card_first_ll).setOnClickListener(onClickListener);
            view.findViewById(R.id.week_card_first_pop_close).setOnClickListener(onClickListener);
            weekCardPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            weekCardPopup.setClippingEnabled(false);
            weekCardPopup.setAnimationStyle(R.style.anim_popupWindow);

        }
        weekCardPopup.showAtLocation(showPosition, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * The GIF plays while the Lottie animation runs once. On its end the view is hidden and all
     * listeners are removed, so repeated calls do not stack listeners, and the GIF is stopped.
     * When lottieView is null, the GIF is started and nothing here stops it.
     */
    public void playRewardAnimation(){
        if (gifDrawable != null) {
            gifDrawable.start();
        }
        if (lottieView != null) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setRepeatCount(0);
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieView.setVisibility(View.GONE);
                    lottieView.removeAllAnimatorListeners();
                    if (gifDrawable != null) {
                        gifDrawable.stop();
                    }
                }
            });
            lottieView.playAnimation();
        }
    }

    /**
     * Adds count to the acquired-hint total and reports it, e.g. 5 acquired plus 3 reports 8. It
     * also reports the current edit hint count read fresh from the database; it does nothing when
     * userProperty is null.
     */
    public void addHintCount(int count) {
        if (userProperty != null) {
            userProperty.setHint_acquired(userProperty.getHint_acquired() + count);
            EventUtils.setUserProperties(this, "hint_acquired", userProperty.getHint_acquired());

            PainByNumberInfoBean painByNumberInfoBean = GreenDaoUtils.queryAppInfoBean();
            EventUtils.setUserProperties(this, "hint_own", painByNumberInfoBean.getEditHintCount());
        }
    }

    /**
     * The view's tag holds the version of the loaded GIF. A new asset is loaded when there is no
     * tag or the remote version is higher: tag "2" with remote 3 loads "mickey_3.gif" and sets the
     * tag to "3". The drawable is stopped right away so it stays still until playRewardAnimation
     * starts it. A missing asset surfaces as the caught IOException.
     */
    public void refreshMickeyGif() {
        try {
            if (mickeyGifView != null) {
                String version = (String) mickeyGifView.getTag();
                int remoteVersion = NetworkUtils.getMickeyVersion();
                if (version == null || remoteVersion > Integer.parseInt(version)) {
                    mickeyGifView.setTag(String.valueOf(remoteVersion));
                    gifDrawable = new GifDrawable(getAssets(), "mickey_" + NetworkUtils.getMickeyVersion() + ".gif");
                    gifDrawable.stop();
                    mickeyGifView.setImageDrawable(gifDrawable);
                }
            }
            if (shopIconView != null) {
                shopIconView.setVisibility(NetworkUtils.isMickeyDotShown() ? View.VISIBLE : View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onSubscribe and disposed in onStop, so a pending check does not deliver its result
     * after the activity stops.
     */
    public Disposable subscription;
    /**
     * Checks the current hint task on an IO thread and delivers the result on the main thread. A
     * completed task plays the reward animation and is cleared with setHintTasks(null), so it is
     * not rewarded twice. Numeric task fields are strings parsed with Integer.parseInt.
     */
    public void checkHintTasks(){
        if (NetworkUtils.getHintTasks() != null) {
            Observable.just(NetworkUtils.getHintTasks())
                .map(hintTaskBean -> {
                    int loginDays = NetworkUtils.getLoginDays();
                    boolean isFirstShareDone = NetworkUtils.isSharedToFriend();
                    boolean isSecondShareDone = NetworkUtils.isSharedToMoment();
                    boolean isActionDone = NetworkUtils.isShopClicked();

                    switch (hintTaskBean.task_type) {
                        // The colouring screen counts each hint used. For example, with tool_num
                        // "3", the third hint completes the task.
                        case "101": {
                            //做使用N个提示道具的任务(多少次)
                            AppLog.logError("使用提示道具任务");
                            return NetworkUtils.getToolCount() >= Integer.parseInt(hintTaskBean.tool_num);
                        }
                        // Completed when the theme has at least theme_finish_num finished
                        // templates, e.g. "5" with 5 finished gives true.
                        case "102": {
                            //做完成N个作品的任务(多少张)
                            return GreenDaoUtils.queryThemeFinishedTemplateSize(hintTaskBean.theme_id) >= Integer.parseInt(hintTaskBean.theme_finish_num);
                        }
                        // share_type "0" and "1" map to the two share flags; any other value
                        // breaks out and ends as false.
                        case "103": {
                            //分享任务
                            if ("0".equals(hintTaskBean.share_type)) {
                                return isFirstShareDone;
                            } else if ("1".equals(hintTaskBean.share_type)) {
                                return isSecondShareDone;
                            }
                            break;
                        }
                        // Only action_type "0" (shop clicked) is checked; other values end as
                        // false.
                        case "104": {
                            //操作任务
                            if ("0".equals(hintTaskBean.action_type)) {
                                return isActionDone;
                            }
                            break;
                        }
                        // Completed once the login-day count reaches login_day, e.g. "3" with 3
                        // days gives true.
                        case "105": {
                            //登陆任务
                            return loginDays >= Integer.parseInt(hintTaskBean.login_day);
                        }
                        // Unknown task types are never complete.
                        default:
                            break;
                    }

                    return false;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A false result leaves the task stored, so a later call checks it again.
                        if (aBoolean) {
                            playRewardAnimation();
                            NetworkUtils.setHintTasks(null);
                        }
                    }

                    // Errors, such as a field that fails to parse, are dropped and the task stays
                    // stored.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        }
    }

    /**
     * Sets the shop icon: the Lottie view loops (repeat mode 1 is restart, with an effectively
     * endless count) while the first purchase is still offered; otherwise it shows the plain icon
     * and pauses and hides the animation. Both views are required, or nothing changes.
     */
    public void updateShopIcon(ImageView shopIconImageView, LottieAnimationView shopIconLottieView) {
        if (shopIconLottieView == null || shopIconImageView == null) {
            return;
        }
        shopIconLottieView.setRenderMode(RenderMode.HARDWARE);
        shopIconLottieView.setRepeatMode(1);
        shopIconLottieView.setRepeatCount(Integer.MAX_VALUE);
        // This branch does not set the Lottie view visible, so it keeps whatever visibility it
        // already has.
        if (AppPrefs.isFirstPurchase(this)) {
            shopIconLottieView.setAnimation("icon_shop_sale.json");
            shopIconLottieView.playAnimation();
            shopIconImageView.setImageResource(R.drawable.icon_sale);
        } else {
            shopIconImageView.setImageResource(R.drawable.icon_shop);
            shopIconLottieView.pauseAnimation();
            shopIconLottieView.setVisibility(View.GONE);
        }
    }

    /**
     * The timeout path: if no ad has loaded within the delay, both splash flags are cleared and
     * the overlay is removed.
     */
    public void handleSplashMessage(@NotNull Message msg) {
        if (msg.what == SPLASH_MESSAGE) {
            splashActive = false;
            splashPending = false;
            dismissSplash();
        }
    }

    /**
     * Safe to call before the popup exists; onDestroy and the back key use it.
     */
    public void dismissStorePopup() {
        if (storePopup != null) {
            storePopup.dismiss();
        }
    }

    public void dismissWeekCardPopup() {
        if (weekCardPopup != null && weekCardPopup.isShowing()) {
            weekCardPopup.dismiss();
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initViews();

    /**
     * Scans the running processes for one named like this package with foreground importance; a
     * null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos =
                activityManager.getRunningAppProcesses();
        if (appProcessInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * The beans and SoundPlayer are set up before setContentView and the subclass hooks, so
     * initViews and initData can read them; views are initialised before data.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;

        userProperty = GreenDaoUtils.queryUserPropertyBean();
        appInfo = GreenDaoUtils.queryAppInfoBean();
        lifecycleHelper = new SoundPlayer();

        setContentView(getLayoutId());

        initViews();
        initData();
    }

    /**
     * Dialogs and the store popup are dismissed so they do not outlive the window. Handler
     * messages are cleared so a pending splash timeout cannot run after destruction, and the sound
     * helper is released before super.
     */
    @Override
    public void onDestroy() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        if (storageFullDialog != null) {
            storageFullDialog.dismiss();
            storageFullDialog = null;
        }
        dismissStorePopup();
        releaseHandlers(messageHandler);
        lifecycleHelper.release();
        super.onDestroy();
    }

    /**
     * Back closes a showing store popup and consumes the key; every other case returns false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (storePopup != null && storePopup.isShowing()) {
                storePopup.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * True between onPause and the next onResume.
     */
    public boolean paused;
    /**
     * Pauses sound and calls the GreenDaoUtils update methods for the app info and user property
     * beans each time the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        lifecycleHelper.pause();
        GreenDaoUtils.updateAppInfoBean();
        GreenDaoUtils.updateUserPropertyBean();
    }

    /**
     * Example: the source activity stops with the app in the background, so splashAllowed becomes
     * false; on return the splash shows unless the user is special, the channel is restricted, or
     * skipNextResume was set, which is consumed once. An active or pending splash only re-arms the
     * flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.resume();
        paused = false;

        if (splashActive) {
            splashAllowed = true;
            return;
        }

        if (splashPending) {
            splashAllowed = true;
            return;
        }

        // Returning from the background: show the splash ad unless one of the exceptions applies
        if (!splashAllowed) {
            // Re-armed before the exceptions are checked, so a skipped splash is not retried on
            // the next resume.
            splashAllowed = true;
            if (AppPrefs.isSpecialUser(this)) {
                return;
            }
            if (ChannelUtils.isChannelRestricted(this)) {
                return;
            }
            if (skipNextResume) {
                skipNextResume = false;
                return;
            }

            showSplashAd();
        }

    }

    @Override
    public void onStop() {
        // Only the activity whose local class name equals the source tag marks the app as
        // backgrounded; other screens leave splashAllowed alone.
        if (getLocalClassName().equals(AppUtils.getSourceTag())) {
            if (!isAppInForeground()) {
                AppLog.logError("app进入后台" + getLocalClassName());
                splashAllowed = false;
            }
        }
        // Stops delivery of a pending hint-task result once the activity is no longer visible.
        if(subscription!=null){
            subscription.dispose();
        }
        super.onStop();
    }

    /**
     * Adds a full-screen application window over the activity and asks AdController to load a
     * splash into its container. A 1000 ms timeout message removes it if no ad has loaded by then.
     * onAdLoad cancels that timeout, so a loaded ad stays until its impression or a failure
     * dismisses it.
     */
    private void showSplashAd() {
        EventUtils.trackEvent(this, "splash_trigger");

        splashActive = true;
        if (splashView == null) {
            splashView = LayoutInflater.from(this).inflate(R.layout.activity_splash_tt, null);
            splashContainer = splashView.findViewById(R.id.splash_container);
        }

        // When no WindowManager is returned, splashActive stays true and no timeout is posted.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.TRANSPARENT;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // On API 28 and above the window may draw into the display cutout along the short
            // edges.
            if (Build.VERSION.SDK_INT >= 28) {
                params.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // The reused splash view is added only when detached, since adding an attached view
            // again to WindowManager throws.
            if (!ViewCompat.isAttachedToWindow(splashView)) {
                windowManager.addView(splashView, params);
            }
            messageHandler.sendEmptyMessageDelayed(SPLASH_MESSAGE, 1000);
            AdController.instance().setSplashListener(new AdController.SplashListener() {
                @Override
                public void onAdLoad() {
                    messageHandler.removeMessages(SPLASH_MESSAGE);
                }

                @Override
                public void onFailed(String s) {
                    messageHandler.removeMessages(SPLASH_MESSAGE);
                    splashActive = false;
                    splashPending = false;
                    dismissSplash();
                }

                @Override
                public void onSplashImpression() {
                    splashActive = false;
                    splashPending = false;
                    EventUtils.trackEvent(BaseActivity.this, "splash_impression");
                    dismissSplash();
                }
            });
            // A fixed event token is reported through AppUtils each time a splash load is
            // requested.
            AppUtils.trackAdjustEvent("q4yidk");
            AdController.instance().loadSplash(splashContainer);
        }


    }

    /**
     * The listener is cleared first so late AdController callbacks no longer reach this activity.
     * The ad views are removed from the container, and the window is removed immediately; removal
     * of a view that is not attached throws, which is ignored here.
     */
    private void dismissSplash() {
        AdController.instance().setSplashListener(null);
        if (splashView != null) {
            splashContainer.removeAllViews();
            if (windowManager != null) {
                try{
                    windowManager.removeViewImmediate(splashView);
                }catch (Exception ignored){
                }
            }
        }
    }
}
