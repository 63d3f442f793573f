/*
 * Shows a discover list of themes fetched from the network and tracks which themes have been read.
 * loadData shows the loading view, requests a DiscoverBean on an IO thread and handles it on the
 * main thread. There, new themes are filtered and merged into the theme list, the list is sorted,
 * and renderThemes clears the new flag for ids already stored in prefs. Clicking an item marks it
 * read, saves its id and opens ThemeActivity with its content URL. Failures show the error view,
 * whose retry button calls loadData again, and onDestroy disposes the subscription held in
 * disposable.
 */
package app.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.adapter.AdapterDiscover;
import com.obtetro.coloringbynumber.database.DiscoverBean;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.config.ApiClient;
import app.config.ApiUrls;

import app.util.AppPrefs;
import app.util.AppUtils;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DiscoverFragment extends BaseLazyFragment implements BaseQuickAdapter.OnItemClickListener {
    public RecyclerView recyclerView;
    public Disposable disposable;
    public ConstraintLayout loadingView;
    public ConstraintLayout errorView;
    public AdapterDiscover adapter;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    /**
     * Read theme ids are kept in prefs as a JSON array of strings; a null or empty stored value
     * yields a new empty list, so callers can add to it.
     */
    private List<String> loadReadThemeIds() {
        String json = AppPrefs.getNewThemeJson(context);
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Only a theme still flagged new is recorded, so clicking a theme twice does not store its id
     * twice; the id is appended to the stored list and the whole list is written back.
     */
    private void markThemeRead(ThemeBean bean) {
        if (bean.isNew) {
            bean.isNew = false;
            List<String> readThemeIds = loadReadThemeIds();
            readThemeIds.add(bean.id);
            AppPrefs.setNewThemeJson(context, new Gson().toJson(readThemeIds));
            adapter.notifyDataSetChanged();
        }
    }

    private void renderThemes(DiscoverBean discoverBean) {
        // Example: with stored ids ["a"] and themes a and b both new, a loses its new flag and b
        // keeps it; an empty stored list skips the loop.
        if (discoverBean.theme != null && discoverBean.theme.size() > 0) {
            List<String> readThemeIds = loadReadThemeIds();
            if (!readThemeIds.isEmpty()) {
                for (int i = 0; i < discoverBean.theme.size(); i++) {
                    if (discoverBean.theme.get(i).isNew && readThemeIds.contains(discoverBean.theme.get(i).id)) {
                        discoverBean.theme.get(i).isNew = false;
                    }
                }
            }
        }
        // Only the first successful load creates and attaches the adapter; on later calls the
        // existing adapter and its list are kept, while the click listener is set again each time.
        if (adapter == null) {
            adapter = new AdapterDiscover(discoverBean.theme);
            recyclerView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(this);
    }

    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void releaseRecycler() {
        AppUtils.scrollToTop(recyclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void initViews() {
        errorView = rootView.findViewById(R.id.error_view);
        Button retryButton = rootView.findViewById(R.id.btn_try_again);
        loadingView = rootView.findViewById(R.id.loading_view);

        recyclerView = rootView.findViewById(R.id.discover_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        retryButton.setOnClickListener(v -> {
            EventUtils.trackEvent(context, "network_retry", "location", "discover");
            hideErrorView();
            loadData();
        });
    }

    @Override
    public void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        EventUtils.trackEvent(AppUtils.getApplication(), "network_start", "resource", "discover");
        // The start time feeds the duration reported with the success event.
        long startTime = System.currentTimeMillis();
        ApiClient.getInstance().getDiscover(ApiUrls.DISCOVER_URL)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiscoverBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose a request still in flight.
                        DiscoverFragment.this.disposable = d;
                    }

                    @Override
                    public void onNext(DiscoverBean discoverBean) {
                        // Whole seconds by integer division, so 2999 ms is reported as "2".
                        long duration = (System.currentTimeMillis() - startTime) / 1000;
                        EventUtils.trackEvent(AppUtils.getApplication(), "network_success", "resource", "discover", "duration", String.valueOf(duration));
                        loadingView.setVisibility(View.GONE);
                        hideErrorView();
                        // New themes whose androidVersionCode is greater than 2 are removed
                        // through the iterator, and the rest are appended to theme before sorting.
                        if (discoverBean.newTheme != null && discoverBean.newTheme.size() > 0) {
                            Iterator<ThemeBean> it = discoverBean.newTheme.iterator();
                            while (it.hasNext()) {
                                if (2 < it.next().androidVersionCode) {
                                    it.remove();
                                }
                            }

                            discoverBean.theme.addAll(discoverBean.newTheme);
                        }
                        // Sorts by ThemeBean's natural order, so merged new themes take their
                        // place among the others instead of staying at the end.
                        Collections.sort(discoverBean.theme);
                        renderThemes(discoverBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading view is hidden and the error view shown; the retry button
                        // set up in initViews hides it again and reloads.
                        EventUtils.trackEvent(AppUtils.getApplication(), "network_failure", "reason", e.getMessage(), "resource", "discover");
                        loadingView.setVisibility(View.GONE);
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item is ignored before anything is marked or opened.
        ThemeBean bean = (ThemeBean) adapter.getItem(position);
        if (bean == null) return;
        markThemeRead(bean);
        ThemeActivity.start(context, bean.content_url);
    }
}
