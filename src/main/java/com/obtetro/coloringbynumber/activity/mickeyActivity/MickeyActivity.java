/*
 * Shows a task-reward event screen. It reads an entry-location extra, asks its presenter to load
 * the event, and renders the returned items in a vertical list. The presenter drives the screen
 * through the contract callbacks: loading, image loading, error, items and refresh. The activity
 * sends list child clicks and the toolbar share button to the presenter or to other screens,
 * logging analytics events along the way. A scroll listener fades in the header background as the
 * list moves, and every resume asks the presenter to refresh.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.base.BaseMvpActivity;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ipactivity.IpActivityContract;
import ipactivity.IpActivityPresenter;

import app.util.AppUtils;
import app.util.NetworkUtils;

public class MickeyActivity extends BaseMvpActivity<IpActivityPresenter> implements IpActivityContract.View, BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {

    public RecyclerView recyclerView;
    public ImageView backButton;
    public ProgressBar progressBar;
    public ConstraintLayout loadingView;
    public ConstraintLayout errorView;
    public Button retryButton;
    /**
     * Running sum of every vertical scroll delta since the views were set up; it is compared
     * against scrollThreshold, which is 155dp converted to pixels in initViews.
     */
    public int scrollOffset = 0;
    public int scrollThreshold;
    public AdapterMickeyIp adapter;
    public String enterLocation;

    /**
     * The extra key must match the one initData reads back, or enterLocation arrives as null.
     */
    public static void start(Context context, String enterLocation) {
        Intent intent = new Intent(context, MickeyActivity.class);
        intent.putExtra("enterLocation", enterLocation);
        context.startActivity(intent);
    }

    @Override
    public void refreshTasks() {
        // adapter stays null until showItems runs, so a refresh before the first load does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public IpActivityPresenter createPresenter() {
        return new IpActivityPresenter();
    }

    @Override
    public void hideImageLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showImageLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        // The listener is replaced on each showError call. Retrying hides the error view, then
        // initData re-reads the extra and calls loadActivity again.
        retryButton.setOnClickListener(v -> {
            EventUtils.trackEvent(MickeyActivity.this, "network_retry", "location", "theme_inner");
            showEmptyView();
            initData();
        });
    }

    @Override
    public void showEmptyView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showItems(List<MickeyIpMultipleItem> multipleItems) {
        // Each load builds a new adapter and layout manager instead of updating the old ones;
        // refreshTasks then notifies this newest adapter.
        adapter = new AdapterMickeyIp(multipleItems);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 统计页面展示
        if (presenter != null) {
            // The reached flag is whether every level is completed and claimed, and the event
            // logs the same state as "yes" or "no".
            NetworkUtils.setTaskRewardReached(presenter.isAllCompleted());
            // isAllCompleted is evaluated separately here and in the flag setter above, so both
            // read the presenter's state at the time of the call.
            EventUtils.trackEvent(MickeyActivity.this, "taskreward_activity_show", "location", enterLocation, "isReached", presenter.isAllCompleted() ? "yes" : "no");
            // The user property records the count read before addTaskRewardShowCount runs. A
            // stored count of 0 is reported as 0 and then becomes 1.
            EventUtils.setUserProperties(MickeyActivity.this, "taskreward_activity_show_count", NetworkUtils.getTaskRewardShowCount());
            NetworkUtils.addTaskRewardShowCount();
        }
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
        // 获取进入位置
        enterLocation = getIntent().getStringExtra("enterLocation");
        // With no presenter nothing is loaded, and the loading and error views stay as they are.
        if (presenter != null) {
            presenter.loadActivity(enterLocation);
        }
    }

    @Override
    public void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.mickey_recycler);
        errorView = findViewById(R.id.error_view);
        retryButton = findViewById(R.id.btn_try_again);
        loadingView = findViewById(R.id.loading_view);
        findViewById(R.id.mickey_tool_bar_share).setOnClickListener(this);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        RelativeLayout bgLayout = findViewById(R.id.best_week_bg);
        TextView title = findViewById(com.kwad.sdk.R.id.title);
        title.setText("米奇的甜蜜派对");
        // The header background starts fully transparent and is only made visible by the scroll
        // listener below.
        bgLayout.setAlpha(0);
        scrollThreshold = AppUtils.dpToPx(MickeyActivity.this, 155);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Negative dy scrolls the offset back down. With a density of 2, the threshold is
                // 310px, so an offset of 155px gives alpha 0.5 and any offset of 310px or more
                // gives 1.
                scrollOffset = scrollOffset + dy;
                if (scrollOffset < scrollThreshold) {
                    float alpha = (float) scrollOffset / scrollThreshold;
                    bgLayout.setAlpha(alpha);
                } else {
                    bgLayout.setAlpha(1);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mickey;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Two event codes go to EventBus subscribers before the screen closes, so they are
                // posted while this activity is still alive.
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1009));
                finish();
                break;
            case R.id.mickey_tool_bar_share:
                // 打点
                EventUtils.trackEvent(MickeyActivity.this, "taskreward_activity_share");
                if (presenter != null) {
                    // The shared flag is set before shareImage is called, so it does not depend on
                    // whether the share completes.
                    NetworkUtils.setTaskRewardShared(true);
                    presenter.shareImage(this, presenter.getShareUrl());
                }
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MickeyIpMultipleItem item = (MickeyIpMultipleItem) adapter.getItem(position);
        // getItem can return null for a position outside the data, and such clicks are ignored.
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.mickey_header_left_btn:
                EventUtils.trackEvent(MickeyActivity.this, "taskreward_activity_theme");
                ThemeActivity.start(MickeyActivity.this, item.leftThemeUrl);
                break;
            case R.id.mickey_header_right_btn:
                // 跳转商城链接埋点
                EventUtils.trackEvent(MickeyActivity.this, "taskreward_activity_shop", "location", "activity", "url", item.rightShopUrl);
                WebViewActivity.launch(MickeyActivity.this, item.rightShopUrl);
                break;
            case R.id.iv_gift:
                if (presenter != null) {
                    presenter.receiveLevelReward(this, item, position);
                }
                break;
            case R.id.tv_step_1_btn:
            case R.id.tv_step_2_btn:
            case R.id.tv_step_3_btn:
                if (presenter != null) {
                    // The step buttons carry the task id as a view tag. The cast unboxes an
                    // Integer, so a button without a tag would throw.
                    int activeId = (int) view.getTag();
                    presenter.onTaskClick(this, item, activeId);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: if the superclass does not handle it, the activity finishes
        // itself. Other keys return false without calling super, so the superclass never sees
        // them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (super.onKeyDown(keyCode, event)) {
                return true;
            } else {
                finish();
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新页面
        if (presenter != null) {
            // Runs on every resume, including the return from the theme or web screens opened
            // above, so presenter state changed there reaches the list.
            presenter.refreshView();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        splashAllowed = true;
    }
}
