/*
 * Fetches the current week's vote board, turns it into a list framed by a header and a footer, and
 * posts this device's vote. Both loads go through requestItems, where the request and the list
 * building run on an io thread and unseen candidate pictures are written to the database there.
 * The finished list comes back on the main thread. isBest separates the first load, which drives
 * the loading and error views, from refreshes after a vote. The voted state lives in AppPrefs and
 * only a vote answered with code "6000" sets it.
 */
package bestweek;

import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.ApiClient;
import app.config.ApiUrls;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.RxUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import base.BasePresenter;

/**
 * Loads this week's vote board and sends votes. The board and the votes use the same URL with the
 * current week id, and a vote is sent once per device (its Android id is the Authorization).
 */
public class BestWeekPresenter extends BasePresenter<BestWeekContract.View2> implements BestWeekContract.Presenter {

    @Override
    public void loadData() {
        // Only the first load shows the loading view; refreshData goes straight to the request.
        if (isViewAttached()) {
            getView().showLoading();
        }
        requestItems(true);
    }

    @Override
    public void refreshData() {
        requestItems(false);
    }

    private void requestItems(boolean isBest) {
        // The week id is worked out anew from the device clock on every request.
        ApiClient.getInstance().getBestWeekVote(ApiUrls.materialVoteUrl + "?weekId=" + getWeekId())
                .compose(RxUtils.extractBaseResponse())
                .map(bean -> {
                    // Read once on the io thread to choose the champion row; onNext reads the flag
                    // again for showItems.
                    boolean voted = AppPrefs.isBestWeekIsVote();
                    List<BestWeekMultipleItem> items = new ArrayList<>();
                    // The header carries the voter count and the week id and always comes first,
                    // even when the board has no rows.
                    BestWeekMultipleItem header = new BestWeekMultipleItem(BestWeekMultipleItem.HEADER);
                    header.setUserNum(bean.userNum);
                    header.setWeekId(bean.weekId);
                    items.add(header);
                    if (bean.list != null) {
                        // Rows come ranked. Once the user has voted, the leader gets the champion
                        // row.
                        for (BestWeekMultipleItem row : bean.list) {
                            // Example: after voting, the rank 1 row becomes CHAMPION and every
                            // other row NORMAL; before voting every row is NORMAL.
                            row.setItemType(voted && row.rank == 1 ? BestWeekMultipleItem.CHAMPION : BestWeekMultipleItem.NORMAL);
                            row.setWeekId(bean.weekId);
                            // Runs on the io thread, inside this map.
                            saveTemplate(row.imgInfo);
                            items.add(row);
                        }
                    }
                    // The footer always ends the list, so an empty board still yields two items.
                    items.add(new BestWeekMultipleItem(BestWeekMultipleItem.FOOTER));
                    return items;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BestWeekMultipleItem>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<BestWeekMultipleItem> items) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                            // isBest is the flag this request was started with.
                            getView().showItems(items, isBest, AppPrefs.isBestWeekIsVote());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed refresh keeps the list already shown.
                        if (isViewAttached()) {
                            getView().hideLoading();
                            if (isBest) {
                                getView().showErrorView();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The editor opens pictures from the database, so a candidate missing there is inserted. The
     * board's own picture is kept, with the board's sale type and unlock state.
     */
    private static void saveTemplate(ImgInfo imgInfo) {
        // Looked up by picture name; an entry already stored is left as it is, so the board never
        // overwrites it.
        if (imgInfo != null && GreenDaoUtils.queryTemplate(imgInfo.getName()) == null) {
            GreenDaoUtils.insertTemplate(imgInfo);
        }
    }

    /**
     * ISO week of today as yyyyww: weeks start on Monday and belong to the year of their Thursday.
     */
    private static String getWeekId() {
        Calendar calendar = Calendar.getInstance();
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6: Monday gives (2+5)%7=0 and
        // Sunday gives (1+5)%7=6.
        int dayIndex = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Moves to the Thursday of the same Monday-based week; a Saturday (index 5) steps back 2
        // days.
        calendar.add(Calendar.DAY_OF_YEAR, 3 - dayIndex);
        // Thursday's day of the year gives the week: days 1 to 7 give week 1, and day 8 gives
        // (8-1)/7+1=2.
        int week = (calendar.get(Calendar.DAY_OF_YEAR) - 1) / 7 + 1;
        // The year is read after the move, so days at the turn of the year fall in the year of
        // their Thursday; the week is zero-padded, so week 2 shows as the year followed by 02.
        return String.format(Locale.US, "%d%02d", calendar.get(Calendar.YEAR), week);
    }

    @Override
    public void vote(long templateId, String weekId) {
        // The vote uses the week id passed in, not getWeekId, and goes to the bare URL with the
        // picture id.
        ApiClient.getInstance().voteTemplate(ApiUrls.materialVoteUrl, AppUtils.getAndroidId(AppUtils.getApplication()), templateId, weekId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Only code "6000" counts as a vote, and the flag is saved even when no
                        // view is attached, so a reopened board shows the voted state.
                        if ("6000".equals(response.code)) {
                            AppPrefs.setBestWeekIsVote(true);
                            if (isViewAttached()) {
                                getView().onVoteSuccess();
                            }
                        } else if (!TextUtils.isEmpty(response.msg)) {
                            // Any other code shows the server's message, if there is one, and
                            // leaves the flag unset.
                            AppUtils.showShortToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows a fixed toast whether or not a view is
                        // attached, and the flag stays unset.
                        AppUtils.showShortToast("网络链接失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
