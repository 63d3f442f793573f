/*
 * Loads the home tab's content for the attached view. loadTemplates reads the stored categories
 * off the main thread and builds parallel lists of page fragments and titles. loadBanners parses
 * the saved banner JSON synchronously on the calling thread. Both check isViewAttached before
 * touching the view, since the view may detach while the database read runs. A failed read shows
 * the error view; a bad banner config yields an empty list.
 */
package presenter;

import android.text.TextUtils;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerCategory;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.fragment.BaseLazyFragment;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.GameConfig;

import base.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import template.detail.TemplateDetailFragment;

/**
 * Builds the home tab's pages from the stored categories and its banners from the banner config
 * that the remote config saved.
 */
public class TemplateMainPresenter extends BasePresenter<TemplateMainContract.View> implements
        TemplateMainContract.Presenter {

    /**
     * The first page lists every template and starts with the best-week entry; its title is
     * R.string.type_100.
     */
    public static final String ALL_CATEGORY = "-1";

    /**
     * The bonus page lists the unlocked bonus pictures (bonusId > 0). They come with the
     * catalogue, whose sync gives every template the home typeId.
     */
    public static final String BONUS_TYPE_ID = "type_0";
    /**
     * Shown as it stands in every locale.
     */
    public static final String BONUS_TITLE = "福利";

    /**
     * One page for all templates, then the bonus page while the remote config's showBonusFragment
     * is on, then one page per stored category in the order the database returns them. The
     * database is read on the io scheduler and the pages are built on the main thread.
     */
    @Override
    public void loadTemplates() {
        // The error view is hidden and the loading view shown before the read starts; when no view
        // is attached these are skipped, but the read still runs.
        if (isViewAttached()) {
            getView().hideErrorView();
            getView().showLoadingView();
        }
        // just("") only starts the chain. subscribeOn moves the whole upstream, the blocking query
        // in map included, onto the io scheduler.
        Observable.just("")
                .map(s -> GreenDaoUtils.queryAllCategory())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServerCategory>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ServerCategory> categories) {
                        // If the view detached during the read, the built pages are dropped.
                        if (!isViewAttached()) {
                            return;
                        }
                        // Capacity size + 1 fits the all-templates page and the categories; the
                        // bonus page makes the lists grow once more.
                        List<BaseLazyFragment> fragments = new ArrayList<>(categories.size() + 1);
                        List<String> titles = new ArrayList<>(categories.size() + 1);
                        // The all-templates page is always added first, so tab 0 is always the
                        // full list.
                        fragments.add(TemplateDetailFragment.newInstance(ALL_CATEGORY));
                        titles.add(AppUtils.getAppString(R.string.type_100));
                        // With the bonus page on and categories A and B stored, the titles are the
                        // type_100 text, 福利, A, B.
                        if (GameConfig.getShowBonusFragment()) {
                            fragments.add(BonusFragment.newInstance2(BONUS_TYPE_ID));
                            titles.add(BONUS_TITLE);
                        }
                        for (ServerCategory category : categories) {
                            // The category id is passed as text, to be the page's typeId.
                            fragments.add(TemplateDetailFragment.newInstance(String.valueOf(category.id)));
                            titles.add(category.name);
                        }
                        getView().hideLoadingView();
                        getView().updateTabs(fragments, titles);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Also reached when the query or map throws, for example when
                        // queryAllCategory returns null, which RxJava rejects.
                        AppLog.logMessage("DEV==category", e.getMessage());
                        if (isViewAttached()) {
                            getView().hideLoadingView();
                            getView().showErrorView();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The saved banner config is {"list":[…]}. A missing or unreadable config shows no banners.
     */
    @Override
    public void loadBanners() {
        // Starts empty, so every failure path still hands the view a list.
        List<BannerBean> banners = new ArrayList<>();
        String bannerJson = AppPrefs.getBannerJson(AppUtils.getApplication());
        if (!TextUtils.isEmpty(bannerJson)) {
            try {
                // getJSONArray throws when "list" is missing or is not an array; the catch turns
                // that into no banners.
                JSONArray list = new JSONObject(bannerJson).getJSONArray("list");
                // The array is serialised back to text and parsed by Gson into BannerBean objects.
                List<BannerBean> saved = new Gson().fromJson(list.toString(), new TypeToken<List<BannerBean>>() {
                }.getType());
                for (BannerBean bean : saved) {
                    // Null entries in the JSON array are skipped.
                    if (bean != null) {
                        banners.add(bean);
                    }
                }
            } catch (Exception e) {
                // Parsing finishes before the loop adds anything, so a failure leaves the list
                // empty.
                AppLog.logMessage("DEV==banner", e.getMessage());
            }
        }
        // The view receives the list even when it is empty.
        if (isViewAttached()) {
            getView().showBanners(banners);
        }
    }
}
