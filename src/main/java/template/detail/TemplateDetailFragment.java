/*
 * Shows one category of templates in a paged grid and routes taps to the editor, a best-week
 * screen or a reward flow. loadData reads the category argument, builds the adapter and grid once,
 * and asks TemplateDetailPresenter for page 0. The adapter's load-more listener asks for further
 * pages, and the presenter answers through the show and hide methods and showTemplates. Taps pass
 * through channel, user and sale-type checks before a template is opened or handed to the parent
 * TemplateMainFragment. refreshItem and refreshData let outside code update items after painting
 * without a full reload.
 */
package template.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import q3.DimensionConstants;

import ads.AdEligibility;

import app.util.AdTestPrefs;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.GameConfig;

import base.BaseFragment;

import z3.SaleType;

public class TemplateDetailFragment extends BaseFragment<TemplateDetailPresenter> implements TemplateDetailContract.TemplateDetailView, BaseQuickAdapter.OnItemClickListener {

    /**
     * Read from the arguments on each loadData call; the value "-1" switches on the best-week
     * entry.
     */
    public String category;
    /**
     * Holds GameConfig.getHideFinishPic() and is sent to the presenter as hardCodeCategory, which
     * lets an empty first page show the complete view.
     */
    public boolean isPaid;
    /**
     * Set only when category is "-1" and never cleared afterwards.
     */
    public boolean showBestWeek;
    public AdapterTemplateDetail adapter;

    public RecyclerView recyclerView;
    public ConstraintLayout loadingView;
    public ConstraintLayout errorView;
    public LinearLayout completeView;
    /**
     * Queried again on each loadData call; its pic_taped count rises by one for each tracked
     * template tap.
     */
    public UserPropertyBean userProperty;

    @Override
    public boolean isLoadOnResume() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.template_recycler);
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);
        completeView = rootView.findViewById(R.id.ll_complete_view);
        Button button = rootView.findViewById(R.id.btn_try_again);
        // Retry runs the whole loadData again, so it reloads from offset 0.
        button.setOnClickListener(v -> loadData());
    }

    // Puts the best-week entry first, replacing one that is already there.
    private void addBestWeek(List<ImgInfo> templateList) {
        // With the pref off or an empty list, nothing is inserted.
        if (AppPrefs.isBestWeekItem()) {
            if (templateList != null && templateList.size() > 0) {
                // Example: [bestWeek, A, B] becomes [A, B], then a new bestWeek entry with the
                // current thumbnail is placed first, so the front never holds two of them.
                if (templateList.get(0)
                        .getId() == 20910621L) {
                    templateList.remove(0);
                }
                ImgInfo bestWeekItem = new ImgInfo();
                bestWeekItem.setName("bestWeek");
                bestWeekItem.setId(20910621L);
                bestWeekItem.setThumbnailUrl(AppPrefs.getBestWeekItemImg());
                templateList.add(0, bestWeekItem);
            }
        }
    }

    @Override
    public void loadData() {
        // Without arguments or a context, nothing is loaded and the adapter is not created, which
        // also keeps reload and refreshData inactive.
        if (getArguments() != null && context != null) {

            boolean isTiktokChannel = ChannelUtils.isChannelRestricted(context);
            userProperty = GreenDaoUtils.queryUserPropertyBean();
            category = getArguments().getString("category");
            if ("-1".equalsIgnoreCase(category)) {
                showBestWeek = true;
            }
            isPaid = GameConfig.getHideFinishPic();
            // The adapter, grid and load-more listener are set up only on the first call; later
            // calls reuse them and just request page 0 again.
            if (adapter == null) {
                adapter = new AdapterTemplateDetail(null, isTiktokChannel);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
                GridLayoutManager layoutManager = new GridLayoutManager(context, DimensionConstants.SPAN_COUNT);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The load-more footer takes two columns.
                        if (position == adapter.getLoadMoreViewPosition()) {
                            return 2;
                        }
                        return 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                // The adapter calls this when the grid is scrolled to its end, until loadMoreEnd
                // has been signalled.
                adapter.setOnLoadMoreListener(() -> {

                    if (presenter != null) {
                        // The next page starts at the number of server items the adapter already
                        // holds, not counting an inserted best-week entry.
                        List<ImgInfo> current = adapter.getData();
                        int offset = current.size();
                        // Example: the best-week entry plus 20 server items gives a size of 21, so
                        // the next page is requested from offset 20.
                        if (offset > 0 && current.get(0).getId() == 20910621L) {
                            offset--;
                        }
                        presenter.loadTemplates(offset, category, showBestWeek, isPaid);
                    }
                }, recyclerView);
            }
            if (presenter != null) {
                // Offset 0 marks a fresh load, so the presenter shows the loading view and the
                // result replaces the adapter's data.
                presenter.loadTemplates(0, category, showBestWeek, isPaid);
            }
        }
    }


    @Override
    public TemplateDetailPresenter createPresenter() {
        return new TemplateDetailPresenter();
    }

    @Override
    public void releaseRecycler() {
        AppUtils.scrollToTop(recyclerView);
    }

    /**
     * Does nothing until loadData has created the adapter.
     */
    public void reload() {
        if (adapter != null) {
            loadData();
        }
    }

    public void refreshData() {


        if (adapter != null) {

            // An empty list is fetched again from offset 0 with the current hide-finished setting,
            // without updating isPaid; a list that has items is only redrawn.
            if (adapter.getData()
                    .size() == 0) {
                if (presenter != null) {
                    presenter.loadTemplates(0, category, showBestWeek, GameConfig.getHideFinishPic());
                }
            } else {

                adapter.notifyDataSetChanged();

            }

        }
    }

    @Override
    public void showErrorView() {
        // Showing the error view also hides the loading view, and showLoadingView does the
        // reverse, so at most one of the two is visible.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showCompleteView() {
        if (completeView != null) {
            completeView.setVisibility(View.VISIBLE);
            if (rootView != null) {
                // The click listener is set again on each call; a tap posts MessageEvent 1026 to
                // the default EventBus for subscribers elsewhere.
                rootView.findViewById(R.id.tv_show_complete_template)
                        .setOnClickListener(v -> EventBus.getDefault()
                                .post(new MessageEvent<>(1026)));
            }

        }

    }

    @Override
    public void hideCompleteView() {
        if (completeView != null) {
            completeView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showTemplates(List<ImgInfo> templateList, boolean isLoadMore) {
        if (adapter != null) {
            // A non-empty page is appended and load-more is re-armed; an empty page calls
            // loadMoreEnd, which stops further load-more requests.
            if (isLoadMore) {
                if (templateList.size() > 0) {
                    adapter.addData(templateList);
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }

            } else {
                // A fresh page replaces all data, so the best-week entry has to be inserted again
                // here when showBestWeek is set.
                if (showBestWeek) {
                    addBestWeek(templateList);
                }
                adapter.setNewData(templateList);
            }
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Items are read from the adapter passed in; a null item or a missing context ignores the
        // tap.
        ImgInfo imgInfo = (ImgInfo) adapter.getItem(position);
        if (imgInfo != null && context != null) {
            // A second tap within the repeat window is dropped.
            if (AppUtils.isFastRepeatClick()) {
                return;
            }
            // The inserted best-week entry is recognised by its name and opens BestWeekActivity
            // without tap tracking.
            if ("bestWeek".equals(imgInfo.getName())) {
                BestWeekActivity.launch(context, "category");
            } else {
                // Ordinary taps are tagged with the home entry point and tracked before any unlock
                // check.
                imgInfo.setEnterLocation("home");
                EventUtils.recordClickedItem(imgInfo, EventUtils.ClickPosition.TEMPLATE);
                EventUtils.trackEvent(context, "tap_pic", EventUtils.buildPicProperties(imgInfo));
                if (userProperty != null) {
                    userProperty.setPic_taped(userProperty.getPic_taped() + 1);
                    EventUtils.setUserProperties(context, "pic_taped", userProperty.getPic_taped());
                }
                // On these two distribution channels, unless their restriction check is set,
                // templates open directly without the sale-type check.
                if (ChannelUtils.isSanxingChannel(context) && !ChannelUtils.isVivoRestricted(context)) {

                    openTemplate(imgInfo, false);

                } else if (ChannelUtils.isHuaweiChannel(context) && !ChannelUtils.isHuaweiRestricted(context)) {
                    openTemplate(imgInfo, false);

                } else {
                    // Special users open any template directly.
                    if (AppPrefs.isSpecialUser(context)) {
                        openTemplate(imgInfo, false);
                    } else if ((imgInfo.getSaleType() == SaleType.PAID || imgInfo.getSaleType() == SaleType.VIP) && imgInfo.getIsSubscriptionUsed() != 1) {
                        if (getParentFragment() != null) {
                            // Under the reward test, the first tap sets the daily flag and shows
                            // the popup. Later taps request the reward directly when a reward ad
                            // is ready and fall back to the popup otherwise.
                            if (AdTestPrefs.isRewardPicTestTrigger(context)) {

                                boolean isShowed = AdTestPrefs.isRewardPicDailyFirstShow(context);
                                boolean b = AdEligibility.isRewardReady((AppCompatActivity) context);
                                if (isShowed && b) {
                                    ((TemplateMainFragment) getParentFragment()).requestPicReward(imgInfo);
                                } else {
                                    AdTestPrefs.setRewardPicDailyFirstShow(context, true);
                                    ((TemplateMainFragment) getParentFragment()).showRewardPopup(imgInfo);
                                }
                            } else {
                                ((TemplateMainFragment) getParentFragment()).showRewardPopup(imgInfo);
                            }
                        }
                    } else {
                        openTemplate(imgInfo, false);
                    }
                }

            }
        }
    }

    private void openTemplate(ImgInfo imgInfo, boolean isFinish) {
        // Every caller here passes isFinish false, and the context must be a TemplateActivity for
        // the cast to succeed.
        if (context != null) {
            ((TemplateActivity) context).resetStoreUi();
            AppUtils.openToolPath(context, imgInfo, isFinish, "normal");
        }
    }


    /**
     * Updates the first item whose name matches picName, ignoring case, then stops searching.
     */
    public void refreshItem(String picName) {
        if (adapter != null) {
            List<ImgInfo> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                ImgInfo imgInfo = data.get(i);
                if (imgInfo != null) {
                    if (imgInfo.getName()
                            .equalsIgnoreCase(picName)) {
                        boolean hideFinishPic2 = GameConfig.getHideFinishPic();
                        // Adapter positions count header views, so the data index is shifted by
                        // the header count.
                        int pathView = adapter.getHeaderLayoutCount() + i;
                        AppLog.logMessage("CJY==pathView", pathView+"=="+imgInfo.getSignature()) ;
                        // With hide-finished on, an item whose painted state is 2 is removed from
                        // the grid; any other match is just redrawn.
                        if (hideFinishPic2 && imgInfo.getIsPainted() == 2) {
                            adapter.notifyItemRemoved(pathView);
                            adapter.notifyItemRangeChanged(pathView, 1);
                            data.remove(i);
                        } else {
                            adapter.notifyItemChanged(pathView);
                        }
                        break;
                    }
                }
            }
            // A list that is empty after the update, including one that was already empty, shows
            // the complete view.
            if (adapter.getData().size()==0){
                showCompleteView();
            }
        }


    }

    /**
     * The category is kept in the arguments so loadData can read it after the fragment is
     * recreated.
     */
    public static TemplateDetailFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        TemplateDetailFragment fragment = new TemplateDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
