/*
 * Reads one page of template records from the local GreenDao store on an RxJava io thread and
 * hands the result to a TemplateLoadCallback on the Android main thread. The constructor only
 * seeds the saved time-zone and country preferences. Each queryTemplates call starts its own load,
 * and its callback sees onStart first, then either onSuccess or onError.
 */
package template.detail;

import android.text.TextUtils;

import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import q3.DimensionConstants;

import io.reactivex.disposables.Disposable;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import io.reactivex.schedulers.Schedulers;

public class TemplateDataSourceImpl implements TemplateDetailContract.TemplateDataSource {

    // Stores the device time zone and country code when none are saved yet.
    public TemplateDataSourceImpl() {
        String appTimeZone = AppPrefs.getAppTimeZone(PaintByNumberApplication.getInstance());
        String appZone = AppPrefs.getAppZone(PaintByNumberApplication.getInstance());
        if (TextUtils.isEmpty(appTimeZone)) {
            String id = TimeZone.getDefault().getID();
            AppPrefs.setAppTimeZone(PaintByNumberApplication.getInstance(), id);
        }
        if (TextUtils.isEmpty(appZone)) {
            String countryCode = AppUtils.getCountryCode(PaintByNumberApplication.getInstance());
            AppPrefs.setAppZone(PaintByNumberApplication.getInstance(), countryCode);

        }
    }

    @Override
    public void queryTemplates(int offset, String category, boolean isBestWeek, boolean hardCodeCategory, TemplateLoadCallback<List<ImgInfo>> callback) {
        // The emitted item only triggers the query. map runs GreenDaoUtils.queryServerImg for
        // PAGE_SIZE rows from offset and wraps the rows in a new ArrayList, which the fragment may
        // later edit by inserting a best-week entry.
        Observable.just("")
                .map(s -> new ArrayList<>(GreenDaoUtils.queryServerImg(offset, DimensionConstants.PAGE_SIZE, category, isBestWeek, hardCodeCategory)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<ImgInfo>>() {
                    @Override
                    public void onNext(ArrayList<ImgInfo> imgInfoList) {
                        if (callback != null) {
                            callback.onSuccess(imgInfoList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown by the query ends up here instead of in onNext, so
                        // the callback gets onError and no list.
                        AppLog.logMessage("CJY==feature", e.getMessage());
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe fires on the calling thread as soon as subscribe runs,
                        // before the io-thread query starts, so onStart comes before onSuccess or
                        // onError.
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


}
