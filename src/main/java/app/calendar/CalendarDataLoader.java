/*
 * Fetches the calendar JSON from the server and, when its version differs from the stored one,
 * merges the monthly themes and their templates into the local database before reporting back. The
 * fetch and merge run on an IO thread, and the observer runs on the main thread. The observer logs
 * start, success (with elapsed whole seconds) and failure events, then calls the LoadCallback.
 * Rows already stored are updated with selected fields from the download, new ones are queued for
 * insertion, and the four batches are written after the loop.
 */
package app.calendar;

import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.CalendarJsonBean;
import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiClient;
import app.config.ApiUrls;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import app.util.AppPrefs;
import app.util.AppUtils;
import io.reactivex.schedulers.Schedulers;

public class CalendarDataLoader implements CalendarContract.DataLoader {
    /**
     * Country code read once when the loader is created; templates whose exclusion text contains
     * it are skipped during the merge.
     */
    public String countryCode = AppPrefs.getAppZone(AppUtils.getApplication());

    @Override
    public void load(final LoadCallback callback) {
        // Start time for the duration reported with the success event.
        final long startTime = System.currentTimeMillis();
        ApiClient.getInstance()
                .getCalendarData(ApiUrls.calendarUrl)
                .map(calendarJsonBean -> {
                    // Merge only when the downloaded version differs from the stored one;
                    // otherwise the bean passes through untouched and the callback still reports
                    // success.
                    if (AppPrefs.getCalendarDataVersion(AppUtils.getApplication()) != calendarJsonBean.getVersion()) {
                        // The new version is recorded before any of the database writes below.
                        AppPrefs.setCalendarDataVersion(AppUtils.getApplication(), calendarJsonBean.getVersion());
                        List<CalendarThemeBean> themeBeans = calendarJsonBean.getTheme();
                        List<CalendarThemeBean> calendar_add = new ArrayList<>();
                        List<CalendarThemeBean> calendar_update = new ArrayList<>();
                        List<ImgInfo> template_add = new ArrayList<>();
                        List<ImgInfo> template_update = new ArrayList<>();
                        for (int i = 0; i < themeBeans.size(); i++) {
                            CalendarThemeBean themeBean;
                            // A theme is matched by year and month; a match keeps its stored row
                            // and takes only the animation URLs and theme color from the download,
                            // otherwise the downloaded bean itself is queued for insertion.
                            if ((themeBean = GreenDaoUtils.queryCalendarTheme(themeBeans.get(i).getYear(), themeBeans.get(i).getMonth())) == null) {
                                calendar_add.add(themeBeans.get(i));
                            } else {
                                themeBean.setBgAnimatorUrl(themeBeans.get(i).getBgAnimatorUrl());
                                themeBean.setBgAnimatorIpadUrl(themeBeans.get(i).getBgAnimatorIpadUrl());
                                themeBean.setThemeColor(themeBeans.get(i).getThemeColor());
                                calendar_update.add(themeBean);
                            }
                            List<ImgInfo> imgInfos = themeBeans.get(i).getListData();
                            String typeId = themeBeans.get(i).getTypeId();
                            String year = themeBeans.get(i).getYear();
                            String month = themeBeans.get(i).getMonth();
                            // Templates are merged only for themes with a non-empty year and
                            // month, although the theme itself was already queued above.
                            if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
                                if (imgInfos != null && imgInfos.size() > 0) {
                                    for (int j = 0; j < imgInfos.size(); j++) {
                                        // Exclusion is a substring test: if the exclusion text
                                        // contains "CA" and the country code is "CA" the template
                                        // is skipped, while an empty exclusion or empty country
                                        // code never skips.
                                        if (!TextUtils.isEmpty(imgInfos.get(j).getCountryExclude()) && !TextUtils.isEmpty(countryCode)) {
                                            if (imgInfos.get(j).getCountryExclude().contains(countryCode))
                                                continue;
                                        }
                                        ImgInfo imgInfo;
                                        // Templates are keyed by name plus the theme's typeId; new
                                        // ones get the theme's year, month and typeId stamped on,
                                        // existing ones also take the downloaded activeTime.
                                        if ((imgInfo = GreenDaoUtils.queryTemplate(imgInfos.get(j).getName(), typeId)) == null) {
                                            imgInfos.get(j).setMonth(month);
                                            imgInfos.get(j).setYear(year);
                                            imgInfos.get(j).setTypeId(typeId);
                                            template_add.add(imgInfos.get(j));
                                        } else {
                                            imgInfo.setActiveTime(imgInfos.get(j).getActiveTime());
                                            imgInfo.setMonth(month);
                                            imgInfo.setYear(year);
                                            imgInfo.setTypeId(typeId);
                                            template_update.add(imgInfo);
                                        }
                                    }
                                }
                            }
                        }
                        // Writing after the loop gives each table one insert call and one update
                        // call per load.
                        GreenDaoUtils.insertCalendarTheme(calendar_add);
                        GreenDaoUtils.updateCalendarTheme(calendar_update);
                        GreenDaoUtils.insertTemplate(template_add);
                        GreenDaoUtils.updateTemplate(template_update);
                        calendar_add.clear();
                        calendar_update.clear();
                        template_add.clear();
                        template_update.clear();
                    }
                    return calendarJsonBean;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CalendarJsonBean>() {
                    // Logs the request start as soon as the subscription is made, before any
                    // response arrives.
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (AppUtils.getApplication() != null) {
                            EventUtils.trackEvent(AppUtils.getApplication(), "network_start", "resource", "calendar");
                        }
                    }

                    @Override
                    public void onNext(CalendarJsonBean calendarJsonBean) {
                        if (AppUtils.getApplication() != null) {
                            // Integer division truncates: a request taking 2,900 ms is reported as
                            // duration 2.
                            long cost_time = (System.currentTimeMillis() - startTime) / 1000;
                            EventUtils.trackEvent(AppUtils.getApplication(), "network_success", "resource", "calendar", "duration", cost_time);
                        }
                        // The callback is optional; with null, only the event is logged.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (AppUtils.getApplication() != null) {
                            // Errors from the request or from the merge in the map step both end
                            // here; the message is logged as the failure reason.
                            EventUtils.trackEvent(AppUtils.getApplication(), "network_failure", "reason", e.getMessage(), "resource", "calendar");
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    // Nothing is done on completion because onNext already reported success.
                    @Override
                    public void onComplete() {
                    }
                });
    }
}
