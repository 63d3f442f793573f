package app.userwork;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import q3.DimensionConstants;

import io.reactivex.disposables.Disposable;

import app.util.AppUtils;

import app.popup.CompleteWorkPopup;
import app.popup.ItemSpacingDecoration;

import base.BaseFragment;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows the completed works (queried with value 1) in a grid, paging rows from GreenDaoUtils on an
 * io thread and adding them to the adapter on the main thread. Tapping a work stores it and its
 * position. A remote picture then opens CompleteWorkPopup, and any other picture opens the
 * community fragment. The popup's save, share, restart and delete callbacks act on that stored
 * work, the last two through UserWorkPresenter. An EventBus MessageEvent with code 1000 reloads
 * the first page.
 */
public class UserWorkFragment extends BaseFragment<UserWorkPresenter> implements UserWorkContract.View2, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, CompleteWorkPopup.CompleteWorkListener {

    public RecyclerView recyclerView;
    public TemplateActivity activity;
    public AdapterUserWork adapter;
    /**
     * selectedWork and clickedPosition are set by onItemClick and read by every popup callback, so
     * they belong to the last tapped item.
     */
    public UserWork selectedWork;
    public int clickedPosition;
    public CompleteWorkPopup popupHelper;

    public static UserWorkFragment newInstance() {
        UserWorkFragment fragment = new UserWorkFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_work;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TemplateActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (TemplateActivity) context;
    }
    
    /**
     * The popup is created once and reused, with this fragment as its listener, and is anchored to
     * the activity's decor view.
     */
    private void showPopup() {
        if (null == popupHelper) {
            popupHelper = new CompleteWorkPopup(context);
            popupHelper.setListener(this);
        }
        
        View rootView = activity.getWindow().getDecorView();
        popupHelper.showFor(rootView, selectedWork);
    }
    
    @Override
    public CompleteWorkPopup getPopupHelper() {
        return popupHelper;
    }
    
    @Override
    public void dismissPopup() {
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
    }
    
    /**
     * When permission is missing, the check requests it and returns false, so this tap does not
     * save.
     */
    @Override
    public void onSave() {
        if (null != popupHelper && checkStoragePermission()) {
            popupHelper.saveWork();
        }
    }
    
    /**
     * Closes the popup before opening the stored work through openWork.
     */
    @Override
    public void onShare() {
        dismissPopup();
        openWork(selectedWork);
    }

    @Override
    public void onRestart() {
        if (null != presenter) {
            presenter.moveToMyWorks(selectedWork, clickedPosition);
        }
    }
    
    @Override
    public void onDelete() {
        if (null != presenter) {
            presenter.deleteWork(selectedWork, clickedPosition);
        }
    }
    
    private boolean checkStoragePermission() {
        // Below API 23 (M), permissions are granted at install time, so the method returns true
        // without asking. From M on, a missing write permission sends a request with code 333.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] storagePermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(), storagePermissions, 333);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public UserWorkPresenter createPresenter() {
        return new UserWorkPresenter();
    }

    @Override
    public void initViews() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.user_work_rv);
        //设置 RecyclerView 管理器
        recyclerView.setLayoutManager(new GridLayoutManager(context, DimensionConstants.SPAN_COUNT));
        recyclerView.setHasFixedSize(true);
        //设置RecyclerView 适配器
        if (adapter == null) {
            ArrayList<UserWork> workArrayList = new ArrayList<>();
            adapter = new AdapterUserWork(workArrayList);
            recyclerView.addItemDecoration(new ItemSpacingDecoration(DimensionConstants.SPAN_COUNT, AppUtils.dpToPx(context, 12f), false));
            View view = LayoutInflater.from(context).inflate(R.layout.empty_uesr_work, recyclerView, false);
            TextView tv_empty = view.findViewById(R.id.tv_empty);
            tv_empty.setText("目前还没有已完成的作品");
            adapter.setEmptyView(view);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    /**
     * Uses the current item count as the offset. For example, with 20 items loaded it asks for
     * PAGE_SIZE rows starting at row 20. An empty page calls loadMoreEnd(true) and stops further
     * requests.
     */
    @Override
    public void onLoadMoreRequested() {
        if (adapter == null) {
            return;
        }
        /**
         * 获取图片模型数据
         */
        Observable.just(adapter.getData().size())
                .map(integer -> {
                    List<UserWork> list = GreenDaoUtils.queryUserWork(integer, DimensionConstants.PAGE_SIZE, 1);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserWork>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<UserWork> t) {
                        if (t.size() > 0) {
                            adapter.addData(t);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A tap too soon after the previous one is ignored.
        if (AppUtils.isFastRepeatClick()) {
            // 防止重复点击
            return;
        } else {
            // 查询到完成作品数据
            UserWork userWork = (UserWork) adapter.getItem(position);
            if (userWork == null) {
                return;
            }
            EventUtils.recordClickedItem(userWork, EventUtils.ClickPosition.USER_WORK);
            EventUtils.trackEvent(context, "tap_user_pic", EventUtils.buildWorkProperties(userWork, true));
            
            // The position and work are stored before the popup opens, because its callbacks read
            // them later.
            clickedPosition = position;
            selectedWork = userWork;
            if (userWork.isRemotePic) {
                showPopup();
            } else if (context != null) {
                ((TemplateActivity) context).showCommunityFragment(userWork.getImgInfoId(), userWork.getSvgFileName());
            }
        }
    }

    /**
     * Replaces the whole list with the first page at offset 0, using the same value 1 that paging
     * and the count query use. Nothing happens until initViews has created the adapter.
     */
    @Override
    public void loadData() {
        if (adapter != null) {
            Observable.just(1)
                    .map(integer -> {
                        List<UserWork> list = GreenDaoUtils.queryUserWork(0, DimensionConstants.PAGE_SIZE, integer);
                        return list;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<UserWork>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(List<UserWork> t) {
                            adapter.setNewData(t);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Override
    public void releaseRecycler() {
        AppUtils.scrollToTop(recyclerView);
    }

    @Override
    public void openWork(UserWork userWork) {
        AppUtils.openWorkToolPath(activity, userWork, false, "normal");
    }

    @Override
    public void removeItem(int position) {
        if (adapter != null) {
            adapter.remove(position);
        }
    }

    /**
     * Cast again from context, so it relies on the host being TemplateActivity, as in onAttach.
     */
    @Override
    public void goToTemplate() {
        TemplateActivity act = (TemplateActivity) context;
        act.refreshAllFragments();
    }

    /**
     * The popup is dismissed and released before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // 清理 PopupWindow
        if (popupHelper != null) {
            popupHelper.dismiss();
            popupHelper.releaseHelper();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so loadData can touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCode() == 1000) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The count query runs on an io thread. Its result feeds only the analytics event, and the
        // stream's value is discarded.
        Observable.just(1)
                .map(integer -> {

                    if (activity != null) {
                        // check_artwork_type: 查看已完成
                        EventUtils.trackEvent(activity, "check_artwork_type", "type", "已完成", "count", GreenDaoUtils.queryUserWorkCount(1));
                    }

                    return integer;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();


    }


    /**
     * Returns what the popup's handleBackPress returns, so callers get the popup's own back-press
     * answer rather than a plain visibility flag.
     */
    public boolean isPopupShowing() {
        if (popupHelper == null) return false;
        return popupHelper.handleBackPress();
    }
}
