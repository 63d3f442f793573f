/*
 * Shows the user's unfinished artworks in a paged grid read from the local database. Tapping one
 * opens a shared popup to continue, restart or delete it. initViews sets up the grid and adapter,
 * loadData loads the first page off the main thread, and onLoadMoreRequested appends later pages
 * using the current item count as the offset. A bus event with code 1000 reloads from the start.
 * The popup and its child views are built on the first tap and reused, with selectedWork and
 * selectedPosition carrying the tapped item into its button handlers.
 */
package app.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.popup.ItemSpacingDecoration;
import app.util.AppPrefs;
import app.util.AppUtils;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import q3.DimensionConstants;
import com.obtetro.coloringbynumber.GlideApp;

import io.reactivex.disposables.Disposable;

public class UserWorkFragment extends BaseLazyFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Popup layout, null until the first tap that reaches it and then kept for every later tap.
     */
    public View contentView;
    public RecyclerView recyclerView;
    public AdapterUserWork adapter;
    public TemplateActivity activity;
    /**
     * Side length in pixels of the square preview card, computed once together with contentView
     * from the screen width.
     */
    public int popupSize;
    public PopupWindow popupWindow;
    public ImgInfoProgressView progressView;
    public ImageView previewImage;
    public RelativeLayout deleteLayer;
    /**
     * Adapter position and item of the last tapped work; the popup's delete, restart and continue
     * handlers act on these fields, not on their own arguments.
     */
    public int selectedPosition;
    public UserWork selectedWork;
    public RelativeLayout restartLayer;
    /**
     * Read from AppPrefs on each loadData; chooses between the SVG file name and the image-info id
     * when building the on-disk paint file name.
     */
    public boolean syncEnabled;

    public static UserWorkFragment newInstance() {
        return new UserWorkFragment();
    }

    @Override
    public void initViews() {
        // Registered here and unregistered in onDestroy; onMessageEvent is the receiving method.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.user_work_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(context, DimensionConstants.SPAN_COUNT));
        recyclerView.setHasFixedSize(true);
        // The adapter is created once, and the spacing decoration and empty-state view are
        // attached only at that moment.
        if (adapter == null) {
            adapter = new AdapterUserWork(new ArrayList<>());
            recyclerView.addItemDecoration(new ItemSpacingDecoration(DimensionConstants.SPAN_COUNT, AppUtils.dpToPx(context, 12.0F), false));

            View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_uesr_work, recyclerView, false);
            TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText("目前还没有正在进行中的画作");
            adapter.setEmptyView(emptyView);
        }
        recyclerView.setAdapter(adapter);
        // Every tap goes to showWorkPopup with the tapped position.
        adapter.setOnItemClickListener((adapter, view, position) -> showWorkPopup(adapter, view, position));
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Stops the load-more callback from firing when the first page does not fill the visible
        // grid.
        adapter.disableLoadMoreIfNotFullPage();
    }

    @Override
    public void loadData() {
        // Refreshed before the null check so popup path building uses the current preference even
        // when no query runs.
        syncEnabled = AppPrefs.isNewUser220();
        if (adapter == null) {
            return;
        }
        // Reads the first page (offset 0, PAGE_SIZE rows) on the io scheduler and replaces the
        // adapter data on the main thread, discarding pages appended by load more; errors are
        // ignored, so the old list stays.
        Observable.just(0)
                .map(start -> GreenDaoUtils.queryUserWork(0, DimensionConstants.PAGE_SIZE, start))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserWork>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<UserWork> usefulEventDataBeans) {
                        adapter.setNewData(usefulEventDataBeans);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Delivered on the main thread; only code 1000 triggers a reload, and any other code or a null
     * event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> msg) {
        if (msg != null && msg.getCode() == 1000) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counts unfinished works on the io thread only to report an analytics event; the emitted
        // value is discarded, and nothing is reported before onAttach has set activity.
        Observable.just(0)
                .map(integer -> {
                    if (activity != null) {
                        EventUtils.trackEvent(activity, "check_artwork_type", "type", "未完成", "count", GreenDaoUtils.queryUserWorkCount(0));
                    }
                    return integer;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_work;
    }

    @Override
    public void releaseRecycler() {
        AppUtils.scrollToTop(recyclerView);
    }

    /**
     * Closes the innermost open layer first: delete confirmation, then restart confirmation, then
     * the popup itself. Returns true when it consumed the back press, false when nothing was open.
     */
    public boolean handleBackPress() {
        if (deleteLayer != null && deleteLayer.getVisibility() == View.VISIBLE) {
            deleteLayer.setVisibility(View.GONE);
            return true;
        }
        if (restartLayer != null && restartLayer.getVisibility() == View.VISIBLE) {
            restartLayer.setVisibility(View.GONE);
            return true;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Builds the popup on first use, refreshes its progress and preview for the tapped work, and
     * shows it centered over the activity window.
     */
    private void showWorkPopup(BaseQuickAdapter adapter, View view, int position) {
        UserWork userWork = (UserWork) adapter.getItem(position);
        // A null item or a missing context leaves before tracking, selecting or showing anything.
        if (userWork == null || context == null) {
            return;
        } else {
            EventUtils.trackEvent(context, "tap_user_pic", EventUtils.buildWorkProperties(userWork, false));
        }
        // Stored on every tap so handlers created on the first tap act on the latest selection.
        selectedWork = userWork;
        selectedPosition = position;
        if (activity == null) {
            return;
        }
        // The size is computed only with the first layout, so it is not recalculated on later
        // taps.
        if (contentView == null) {
            if (AppUtils.isDisabled(activity)) {
                // Subtracts a fixed pixel amount from the screen width when AppUtils.isDisabled is
                // true, and 92 dp otherwise.
                popupSize = AppUtils.getScreenWidth(activity) - 464;
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_incomplete_user_work, null);
            } else {
                popupSize = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 92.0F);
                contentView = View.inflate(activity, R.layout.popupwindow_incomplete_user_work, null);
            }
        }
        if (popupWindow == null) {
            // -1 is MATCH_PARENT for both dimensions, so the popup fills the window.
            popupWindow = new PopupWindow(contentView, -1, -1);
            popupWindow.setClippingEnabled(true);
            popupWindow.setAnimationStyle(R.style.anim_popupWindow);
            restartLayer = contentView.findViewById(R.id.rl_restart);
            deleteLayer = contentView.findViewById(R.id.rl_delete);

            progressView = contentView.findViewById(R.id.paint_progress_iv);

            previewImage = contentView.findViewById(R.id.id_img);
            CardView cardView = contentView.findViewById(R.id.id_card);
            // Makes the preview card square with side popupSize.
            cardView.getLayoutParams().height = cardView.getLayoutParams().width = popupSize;

            // Confirming delete removes the saved paint file and the database row, resets the
            // template, then drops the list item and refreshes all fragments; deleting the third
            // item calls removeItem(2).
            contentView.findViewById(R.id.delete_ok).setOnClickListener(view1 -> {
                deleteLayer.setVisibility(View.GONE);
                // delete user work
                if (activity != null) {
                    // The paint file is the files directory, a slash, the id-or-name chosen by
                    // syncEnabled, and the suffix paint; the preview below builds the same path.
                    File workFile = new File(activity.getFilesDir().getAbsolutePath() + "/" + AppUtils.pickIdOrName(syncEnabled, selectedWork.getSvgFileName(), selectedWork.getImgInfoId()) + "paint");
                    workFile.delete();
                    GreenDaoUtils.deleteUserWork(selectedWork);
                    ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(selectedWork);
                    if (imgInfo != null) {
                        // Returns the template to an unpainted state with zero progress and a gift
                        // count of -1, marked as entered from "my".
                        imgInfo.setIsSubscriptionUsed(0);
                        imgInfo.setPaintProgress(0.0F);
                        imgInfo.setIsPainted(0);
                        imgInfo.setToolGiftCount(-1);
                        imgInfo.setEnterLocation("my");
                        GreenDaoUtils.updateTemplate(imgInfo);
                    }
                    popupWindow.dismiss();
                    removeItem(selectedPosition);
                    activity.refreshAllFragments();
                }
            });
            contentView.findViewById(R.id.delete_cancel).setOnClickListener(view1 -> {
                deleteLayer.setVisibility(View.GONE);
            });
            contentView.findViewById(R.id.id_pop_dismiss).setOnClickListener(view1 -> popupWindow.dismiss());
            contentView.findViewById(R.id.tv_continue).setOnClickListener(view1 -> {
                popupWindow.dismiss();
                // Closes the popup first, sets the entry location on the matching template if one
                // exists, then opens the painting screen for selectedWork.
                ImgInfo selectedImgInfo = GreenDaoUtils.queryImgInfoByProduct(selectedWork);
                if (selectedImgInfo != null) {
                    selectedImgInfo.setEnterLocation("my");
                }
                openWork(selectedWork);
            });
            /*******************************************************重新画********************************************************/
            contentView.findViewById(R.id.tv_uw_restart).setOnClickListener(view1 -> restartLayer.setVisibility(View.VISIBLE));
            contentView.findViewById(R.id.rl_restart).setOnClickListener(view1 -> {
                // swallow clicks on the restart layer
            });
            contentView.findViewById(R.id.tv_uw_restart_cancel).setOnClickListener(view1 -> restartLayer.setVisibility(View.GONE));
            // Restart clears the saved progress the same way as delete, except the entry location
            // is left unchanged, then removes the list item and reopens the same work from
            // scratch.
            contentView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener(view1 -> {
                restartLayer.setVisibility(View.GONE);
                // delete user work
                if (activity != null) {
                    File workFile = new File(activity.getFilesDir().getAbsolutePath() + "/" + AppUtils.pickIdOrName(syncEnabled, selectedWork.getSvgFileName(), selectedWork.getImgInfoId()) + "paint");
                    workFile.delete();
                    GreenDaoUtils.deleteUserWork(selectedWork);
                    ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(selectedWork);
                    if (imgInfo != null) {
                        imgInfo.setIsSubscriptionUsed(0);
                        imgInfo.setPaintProgress(0.0F);
                        imgInfo.setIsPainted(0);
                        imgInfo.setToolGiftCount(-1);
                        GreenDaoUtils.updateTemplate(imgInfo);
                    }
                    popupWindow.dismiss();
                }
                removeItem(selectedPosition);
                openWork(selectedWork);
                activity.refreshAllFragments();
            });
            /*******************************************************删除********************************************************/
            contentView.findViewById(R.id.tv_uw_delete).setOnClickListener(view1 -> {
                deleteLayer.setVisibility(View.VISIBLE);
            });
        }
        // Set on every tap because the popup views are shared by all works.
        progressView.setPaintProgress(userWork.getPaintProgress());

        // Remote works load their thumbnail URL; local ones load the saved paint file, and only
        // when that file exists.
        if (userWork.isRemotePic) {
            // The work's signature is part of the Glide cache key, so a changed signature forces a
            // fresh load instead of a cached image.
            GlideApp.with(activity)
                    .load(userWork.thumbnailUrl)
                    .override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT)
                    .signature(new ObjectKey(userWork.getSignature()))
                    .into(previewImage);
        } else {
            File bgFile = new File(activity.getFilesDir().getAbsolutePath() + "/" + AppUtils.pickIdOrName(syncEnabled, userWork.getSvgFileName(), userWork.getImgInfoId()) + "paint");
            if (bgFile.exists()) {
                GlideApp.with(activity)
                        .load(bgFile)
                        .override(DimensionConstants.WIDTH, DimensionConstants.HEIGHT)
                        .signature(new ObjectKey(userWork.getSignature()))
                        .into(previewImage);
            }
        }

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the painting screen for the work through AppUtils with the fixed "normal" mode and
     * false flag.
     */
    private void openWork(UserWork userWork) {
        AppUtils.openWorkToolPath(activity, userWork, false, "normal");
    }

    /**
     * Removes by adapter position; does nothing before initViews has created the adapter.
     */
    private void removeItem(int position) {
        if (adapter != null) {
            adapter.remove(position);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (adapter == null) {
            return;
        }
        // Pages by offset: the number of items already shown is the start row, so with 20 items
        // loaded the query starts at row 20. A non-empty result is appended and the footer reset;
        // an empty one ends load more with the end view hidden.
        Observable
                .just(adapter.getData().size())
                .map(start -> GreenDaoUtils.queryUserWork(start, DimensionConstants.PAGE_SIZE, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UserWork>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<UserWork> usefulEventDataBeans) {
                        if (usefulEventDataBeans.size() > 0) {
                            adapter.addData(usefulEventDataBeans);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(true);
                        }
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
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Keeps the host for popup, file and navigation work; attaching to an activity that is not
        // a TemplateActivity throws ClassCastException.
        activity = (TemplateActivity) context;
    }

    @Override
    public void onDestroy() {
        // Dismisses an open popup so its window is not left showing after the fragment is gone.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
