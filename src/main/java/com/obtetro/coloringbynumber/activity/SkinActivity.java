/*
 * Lists skins in a two-column grid and lets the user buy or apply one. loadSkins fetches the list
 * on the io scheduler and handles the result on the main thread. A successful fetch is cached as
 * JSON in AppPrefs, and a failed one falls back to that cache. updateSkinStatus sets each skin's
 * status from the saved skin name, the bought list and the free-skin time. Tapping a skin opens
 * SkinDetailPopup, which calls back onApplySkin or onPurchaseRequested. The payment result then
 * returns through onPurchaseResult. These callbacks rely on selectedSkin and selectedPurchase
 * having been set first.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.adapter.AdapterSkin;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.config.ApiClient;
import app.config.ApiUrls;
import app.popup.SkinDetailPopup;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.NetworkUtils;
import download.Downloader;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import payment.AdStateListener;
import store.purchase.PurchaseConfig;
import z3.StoragePaths;

/**
 * Skin list (ApiUrls.skinUrl, the last list kept for offline use). A skin opens its detail popup,
 * where a paid skin not owned is bought and any other is applied: its package is downloaded to
 * StoragePaths.skinFolder once, then SkinHelper switches to it.
 */
public class SkinActivity extends AppCompatActivity implements SkinDetailPopup.SkinActionListener, AdStateListener {

    /**
     * This extra is only read to fill the "from" value of the tracking event in onCreate.
     */
    public static final String EXTRA_FROM_EVENT = "from_event";

    public RecyclerView skinList;
    public View loadingView;
    public View errorView;
    public AdapterSkin adapterSkin;
    public SkinDetailPopup detailPopup;
    /**
     * showDetail sets this before the popup appears. onApplySkin and onPurchaseResult read it, so
     * the popup's callbacks assume showDetail has already run.
     */
    public SkinBean selectedSkin;
    /**
     * onPurchaseRequested sets this, and onPurchaseResult uses it for spending, tracking and the
     * bought list.
     */
    public PurchaseBean selectedPurchase;
    /**
     * Holds the running skin-list request so onDestroy can cancel it before the callbacks touch
     * the views.
     */
    public Disposable disposable;

    /**
     * fromEvent: opened from an event rather than from the settings; only tracked.
     */
    public static void start(Context context, boolean fromEvent) {
        Intent intent = new Intent(context, SkinActivity.class);
        intent.putExtra(EXTRA_FROM_EVENT, fromEvent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);
        skinList = findViewById(R.id.skin_rv);
        loadingView = findViewById(R.id.skin_list_pb);
        errorView = findViewById(R.id.skin_error_tv);
        findViewById(R.id.skin_back_iv).setOnClickListener(v -> finish());
        // The error view only shows when no list could be had, and tapping it retries the whole
        // load.
        errorView.setOnClickListener(v -> loadSkins());

        adapterSkin = new AdapterSkin();
        adapterSkin.setOnItemClickListener((adapter, view, position) -> showDetail(adapterSkin.getItem(position)));
        skinList.setLayoutManager(new GridLayoutManager(this, 2));
        skinList.setAdapter(adapterSkin);

        EventUtils.trackEvent(this, "skin_settin_show",
                "from", getIntent().getBooleanExtra(EXTRA_FROM_EVENT, false) ? "event" : "setting");
        loadSkins();
    }

    /**
     * This is called from onCreate and from the error view. It resets the views to the loading
     * state before each try.
     */
    public void loadSkins() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        ApiClient.getInstance().getSkins(ApiUrls.skinUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SkinBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<SkinBean> skins) {
                        // The list is cached before it is shown, so a later failed fetch can still
                        // show the last known skins.
                        AppPrefs.setSkinJson(new Gson().toJson(skins));
                        showSkins(skins);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String skinJson = AppPrefs.getSkinJson();
                        // An empty cache means no fetch has ever succeeded, so the only choice
                        // left is the tappable error view.
                        if (TextUtils.isEmpty(skinJson)) {
                            loadingView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            // A TypeToken is needed because Gson cannot recover the element type
                            // of a generic List at runtime.
                            showSkins(new Gson().fromJson(skinJson, new TypeToken<List<SkinBean>>() {
                            }.getType()));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void showSkins(List<SkinBean> skins) {
        loadingView.setVisibility(View.GONE);
        // Statuses are set before setNewData, so the adapter binds each item with its current
        // status.
        updateSkinStatus(skins);
        adapterSkin.setNewData(skins);
    }

    /**
     * The skin in use is USED; a paid skin is PURCHASE until bought or while the event's free-skin
     * time lasts; every other skin is FREE.
     */
    public void updateSkinStatus(List<SkinBean> skins) {
        String current = AppPrefs.getSkinName();
        // Bought ids are stored as one comma-separated string; for example "a,b" gives [a, b].
        // onPurchaseResult adds purchase SKUs to this list, while this code compares skinIds, so a
        // skin counts as bought only when its SKU equals its skinId.
        List<String> bought = Arrays.asList(AppPrefs.getSkinPurchase().split(","));
        for (SkinBean skin : skins) {
            // The skin in use is checked first, so a paid skin shows USED even when it has not
            // been bought.
            if (TextUtils.equals(skin.skinId, current)) {
                skin.skinStatus = SkinBean.SKIN_USED;
            } else if (skin.getIap_type() != 0 && !bought.contains(skin.skinId) && !isSkinFreeTime()) {
                skin.skinStatus = SkinBean.SKIN_PURCHASE;
            } else {
                skin.skinStatus = SkinBean.SKIN_FREE;
            }
        }
    }

    /**
     * An empty value means no free time. "-1" makes paid skins free with no end. Any other value
     * is read as an end time in milliseconds and compared with the clock. A value that is not a
     * number throws NumberFormatException.
     */
    private boolean isSkinFreeTime() {
        String freeTime = NetworkUtils.getSkinFreeTime();
        if (TextUtils.isEmpty(freeTime)) {
            return false;
        }
        return "-1".equals(freeTime) || System.currentTimeMillis() < Long.parseLong(freeTime);
    }

    public void showDetail(SkinBean skin) {
        // The popup is created once and reused for every skin, with this activity as its listener.
        if (detailPopup == null) {
            detailPopup = new SkinDetailPopup(this);
            detailPopup.setActionListener(this);
        }
        selectedSkin = skin;
        detailPopup.showSkin(skinList, skin);
    }

    @Override
    public void onApplySkin() {
        SkinBean skin = selectedSkin;
        if (TextUtils.isEmpty(skin.getSkinUrl())) {
            // The built-in skin has no package
            applySkin(skin);
            return;
        }
        // A file at this path means the package was downloaded earlier, so the skin is applied
        // without going to the network.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + StoragePaths.skinFolder + skin.skinId);
        if (file.exists()) {
            applySkin(skin);
            return;
        }
        // The popup's loading view also makes onBackPressed ignore back presses until the download
        // ends.
        detailPopup.setLoadingVisibility(View.VISIBLE);
        Downloader.download(skin.getSkinUrl(), file.getAbsolutePath(), new Downloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSize(long size) {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess() {
                // The callback may arrive off the main thread. The isFinishing check keeps a late
                // success from touching the popup after the screen closes. The loading view is not
                // hidden here because applySkin dismisses the popup.
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        applySkin(skin);
                    }
                });
            }

            @Override
            public void onFailed() {
                // A partial file would pass for the package next time
                file.delete();
                runOnUiThread(() -> {
                    detailPopup.setLoadingVisibility(View.GONE);
                    AppUtils.showShortToast(R.string.skin_download_failed);
                });
            }
        });
    }

    public void applySkin(SkinBean skin) {
        // The name is saved before statuses are recomputed, so the new skin becomes USED and the
        // old one goes back to FREE or PURCHASE.
        AppPrefs.setSkinName(skin.skinId);
        SkinHelper.getInstance().applySkin(skin.skinId);
        updateSkinStatus(adapterSkin.getData());
        adapterSkin.notifyDataSetChanged();
        detailPopup.dismiss();
    }

    @Override
    public void onPurchaseRequested(PurchaseBean bean) {
        selectedPurchase = bean;
        EventUtils.trackPurchase(this, "purchase_start", bean);
        // This activity is passed as the listener, so the payment outcome comes back through
        // onPurchaseResult.
        PurchaseConfig.startWeChatPay(this, bean, this);
    }

    @Override
    public void onPurchaseResult(int purchaseResult) {
        // 0 is success and 2 is a cancel; every other code counts as a failure.
        switch (purchaseResult) {
            case 0:
                // The real price is cast to int before it is added, so any fractional part is
                // dropped from the total spend.
                AppPrefs.setUserTotalSpend(this, AppPrefs.getUserTotalSpend(this) + (int) selectedPurchase.getPurchaseRealPrice());
                AppUtils.trackPurchase(this, selectedPurchase);
                EventUtils.trackPurchase(this, "purchase_success", selectedPurchase);
                AppPrefs.addSkinPurchase(selectedPurchase.getPurchaseSku());
                AppUtils.showShortToast(R.string.string_23);
                updateSkinStatus(adapterSkin.getData());
                adapterSkin.notifyDataSetChanged();
                // Shown again so that its button now applies the skin
                if (detailPopup != null && detailPopup.isShowing()) {
                    detailPopup.dismiss();
                    detailPopup.showSkin(skinList, selectedSkin);
                }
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
    public void onBackPressed() {
        if (detailPopup != null && detailPopup.isShowing()) {
            // Not while a skin package is downloading
            if (detailPopup.loadingView.getVisibility() == View.GONE) {
                detailPopup.dismiss();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The request is disposed so its observer cannot update views of a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismiss();
        }
        super.onDestroy();
    }
}
