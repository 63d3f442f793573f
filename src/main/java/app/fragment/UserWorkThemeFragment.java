/*
 * Lists the user's featured theme works from the local database in a grid and opens the theme
 * screen for a tapped item. initViews registers for bus events and sets up the grid; loadData
 * queries on the io scheduler and replaces the list on the main thread. A bus event with code 1001
 * repeats that load, and onResume reports the current count to analytics.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWorkTheme;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.popup.GridSpacingDecoration;
import app.util.AppUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

import q3.DimensionConstants;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

public class UserWorkThemeFragment extends BaseLazyFragment implements BaseQuickAdapter.OnItemClickListener {
    public RecyclerView recyclerView;
    public AdapterUserWorkTheme adapter;

    public static UserWorkThemeFragment newInstance() {
        return new UserWorkThemeFragment();
    }

    @Override
    public void initViews() {
        // Paired with the unregister in onDestroy; onMessageEvent receives the events.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, DimensionConstants.SPAN_COUNT));
        // Adapter, empty-state view and spacing decoration are created only the first time; later
        // calls reuse the adapter.
        if (adapter == null) {
            adapter = new AdapterUserWorkTheme();
            View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_uesr_work, recyclerView, false);
            TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText("你的精选作品将会展示在这里");
            adapter.setEmptyView(emptyView);
            recyclerView.addItemDecoration(new GridSpacingDecoration(DimensionConstants.SPAN_COUNT, AppUtils.dpToPx(context, 12.0F)));
        }
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadData() {
        if (adapter == null) {
            return;
        }
        // The emitted 1 is unused and only starts the chain. Every featured theme is read at once
        // with no paging and replaces the adapter data; errors are ignored, so the previous list
        // stays.
        Observable.just(1)
                .map(flag -> {
                    return GreenDaoUtils.queryUserWorkTheme();
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserWorkThemeBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<UserWorkThemeBean> themeBeans) {
                        adapter.setNewData(themeBeans);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_work_theme;
    }

    @Override
    public void releaseRecycler() {
        // Scrolls back to the top, and does nothing before initViews has found the list.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on a position with no item are ignored; otherwise the theme screen opens with that
        // item's theme URL.
        UserWorkThemeBean userWorkThemeBean = (UserWorkThemeBean) adapter.getItem(position);
        if (userWorkThemeBean == null) {
            return;
        }
        ThemeActivity.start(context, userWorkThemeBean.getThemeUrl());
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown runs.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // Delivered on the main thread; only code 1001 reloads, and any other code or a null event
        // is ignored.
        if (msg != null && msg.getCode() == 1001) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // With no observeOn, onNext also runs on the io thread, so both the full query counted
            // for analytics and the tracking call stay off the main thread.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            int count = GreenDaoUtils.queryUserWorkTheme().size();
                            EventUtils.trackEvent(context, "check_artwork_type", "type", "精选", "count", count);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
