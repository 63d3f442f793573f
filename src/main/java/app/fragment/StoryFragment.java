/*
 * Shows story covers in a list with a banner header, loaded through StoryViewModel. loadData
 * creates the adapter, observes the view model's storyCoverData and starts the first request. Each
 * result either shows the error view (when null) or rebuilds the header and replaces the list. The
 * fragment registers with EventBus in initViews and unregisters in onDestroyView, and it uses
 * code-1021 events to mark a role picture finished and redraw that story's row. On later resumes,
 * a visible banner shows another random banner.
 */
package app.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.adapter.AdapterStoryCover;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.StoryBannerRefreshBean;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.view.StoryBanner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.AppLog;
import app.util.AppUtils;

import viewmodel.StoryViewModel;

public class StoryFragment extends BaseLazyFragment implements BaseQuickAdapter.OnItemClickListener {
    public RecyclerView recyclerView;
    public StoryViewModel viewModel;
    public View errorView;
    public View loadingView;
    public View retryButton;
    public AdapterStoryCover adapter;
    public StoryBanner banner;

    public static StoryFragment newInstance() {
        return new StoryFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_story;
    }

    /**
     * A null context skips the whole update, since the header cannot be inflated without it.
     */
    private void bindCover(StoryCover storyCover) {
        Context context = getContext();
        if (context == null) return;
        View mHeaderView = LayoutInflater.from(context).inflate(R.layout.header_cover_story, null, false);
        banner = mHeaderView.findViewById(R.id.iv_header_story_banner);
        if (storyCover.getBanners() != null && storyCover.getBanners().size() > 0) {
            // Banner width is the screen width less 12 dp on each side, and the height keeps a
            // 4.67 ratio: if the screen is 1080 px and 12 dp is 36 px, width is 1008 and height is
            // (int)(1008 / 4.67) = 215.
            int width = AppUtils.getScreenWidth(AppUtils.getApplication()) - AppUtils.dpToPx(AppUtils.getApplication(), 12.0f) * 2;
            int height = (int) (width / 4.67f);
            banner.getLayoutParams().height = height;
            banner.getLayoutParams().width = width;
            banner.setStoryCover(storyCover);
            banner.showRandomBanner();
        } else {
            banner.setVisibility(View.GONE);
        }
        // A new header is inflated for every result, so old headers are removed first to avoid
        // stacking them on refresh.
        adapter.removeAllHeaderView();
        adapter.addHeaderView(mHeaderView);
        adapter.setNewData(storyCover.getStory());
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void hideLoadingAndError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void releaseRecycler() {
        AppUtils.scrollToTop(recyclerView);
    }

    /**
     * adapter is only set in loadData, so a call before the first load does nothing.
     */
    public void refreshData() {
        if (adapter != null) {
            refreshStory();
        }
    }

    /**
     * Results arrive later through the storyCoverData observer registered in loadData, which hides
     * the loading view.
     */
    private void refreshStory() {
        showLoading();
        viewModel.loadStoryCover();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        StoryCover.StoryBean storyBean = (StoryCover.StoryBean) adapter.getItem(position);
        // context is the field set in onAttach; a null item or a null context skips opening
        // StoryActivity.
        if (context == null || storyBean == null) return;
        StoryActivity.start(context, storyBean.getContent_url());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> messageEvent) {
        if (messageEvent == null || messageEvent.getCode() != 1021 || adapter == null)
            return;
        if (messageEvent.getData() instanceof StoryBannerRefreshBean) {
            String storyId = ((StoryBannerRefreshBean) messageEvent.getData()).themeId;
            String pictureName = ((StoryBannerRefreshBean) messageEvent.getData()).roleItemName;
            if (TextUtils.isEmpty(storyId) || TextUtils.isEmpty(pictureName)) return;
            // Story ids and role names are compared ignoring case; only the first matching role is
            // marked finished, and the row is redrawn even if no role matched.
            List<StoryCover.StoryBean> dataList = adapter.getData();
            for (int i = 0; i < dataList.size(); i++) {
                if (storyId.equalsIgnoreCase(dataList.get(i).getId())) {
                    for (RoleItemsBean bean : dataList.get(i).getRoleItems()) {
                        if (pictureName.equalsIgnoreCase(bean.getName())) {
                            bean.setIsPicFinish(true);
                            break;
                        }
                    }
                    // Header views come before data rows, so with one header, the story at data
                    // index 2 is adapter position 3.
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + i);
                    AppLog.logMessage("TR==storyBanner", i);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Checked before super.onResume, which runs the lazy load on the first resume, so the
        // banner is only shuffled on resumes after setup.
        if (isDataInit) {
            if (banner != null && banner.getVisibility() == View.VISIBLE) {
                banner.showRandomBanner();
            }
        }
        super.onResume();
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.list_story);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);
        retryButton = rootView.findViewById(R.id.btn_try_again);
    }

    @Override
    public void loadData() {
        // The adapter is created here rather than in initViews, which gates refreshData until
        // the first load.
        adapter = new AdapterStoryCover();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(null, RecyclerView.VERTICAL, false));
        viewModel = ViewModelProviders.of(this).get(StoryViewModel.class);
        // Observed with the fragment as lifecycle owner; a null cover is treated as a failed load.
        viewModel.storyCoverData.observe(this, storyCover -> {
            if (storyCover == null) {
                showError();
            } else {
                hideLoadingAndError();
                bindCover(storyCover);
            }
        });
        retryButton.setOnClickListener(v -> refreshStory());
        refreshStory();
    }
}
