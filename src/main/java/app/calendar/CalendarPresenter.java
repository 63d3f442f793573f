/*
 * Drives the calendar screen: it reloads data through the loader, turns stored themes and
 * templates into list items and month marks, and runs the panel and color animations. execute()
 * starts the load; on success it builds items from the database and hands them to the view, on
 * failure it shows the error state, in both cases only while a view is attached. The isAnimatingIn
 * and isAnimatingOut flags stop showPanel and hidePanel from restarting a slide already running,
 * and the color animators tell the view when they finish. Template days are read from the date
 * part of each activeTime string.
 */
package app.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.view.ColorToolBar;
import com.obtetro.coloringbynumber.view.DrawableFadeOutView;
import com.haibin.calendarview.Calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;

import base.BasePresenter;

public class CalendarPresenter extends BasePresenter<CalendarContract.CalendarView2> implements CalendarContract.RetryAction {
    /**
     * Each flag is set when its slide starts and cleared in that animator's end listener.
     */
    public boolean isAnimatingIn, isAnimatingOut;
    public CalendarDataLoader loader = new CalendarDataLoader();

    /**
     * Builds a calendar-library day carrying a mark color and scheme text; loadMarks calls it
     * twice per mark, once for the key and once for the value.
     */
    public Calendar createCalendar(int year, int month, int day, int schemeColor, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(schemeColor);
        calendar.setScheme(scheme);
        return calendar;
    }

    /**
     * Marks the days of the shown month that have templates with progress; in the current month
     * only days up to today are marked, in any other month every such day is.
     */
    public void loadMarks(int schemeColor, int calendarYear, int calendarMonth) {
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // java.util.Calendar months are zero-based, so one is added to compare with the 1-12 month
        // passed in.
        int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
        int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        List<Integer> listInt = new ArrayList<>();
        String typeId = "type_c";

        List<ImgInfo> imgInfos = GreenDaoUtils.queryHasProgressTemplateCalendarList(typeId, String.valueOf(calendarYear), String.valueOf(calendarMonth));
        // With no templates the view is not called at all, so it keeps whatever marks it already
        // had.
        if (imgInfos.size() > 0) {
            String activeTime;
            for (int i = 0; i < imgInfos.size(); i++) {
                // Takes the day: the text before the first space is split on "-", and the third
                // field, such as "07", is the day of month.
                activeTime = (imgInfos.get(i).getActiveTime().split(" ")[0].split("-")[2]);
                // A leading zero is dropped, so "07" becomes "7"; a single digit or "12" passes
                // unchanged.
                if (activeTime.length() > 1 && activeTime.startsWith("0")) {
                    activeTime = activeTime.substring(1, 2);
                }
                // Example: viewing the current month on day 15, a template active on day 20 is not
                // marked, while in a past month it would be.
                if (calendarYear == year && calendarMonth == month) {
                    if (Integer.parseInt(activeTime) <= day) {
                        listInt.add(Integer.parseInt(activeTime));
                    }
                } else {
                    listInt.add(Integer.parseInt(activeTime));
                }
            }
            // Each day is keyed by its Calendar's string form, so days giving the same string
            // share one entry.
            Map<String, Calendar> map = new HashMap<>();
            for (int i = 0; i < listInt.size(); i++) {
                map.put(createCalendar(calendarYear, calendarMonth, listInt.get(i), schemeColor, "").toString(), createCalendar(calendarYear, calendarMonth, listInt.get(i), schemeColor, ""));
            }
            getView().showMarks(map);
        }
    }

    /**
     * Builds the screen list from all stored themes in their natural sort order, keeping only
     * themes up to and including the current month. With no view attached it returns an empty
     * list; otherwise the list always ends with a type-4 item.
     */
    public List<CalendarItem> buildItems() {
        List<CalendarItem> list = new ArrayList<>();
        if (isViewAttached()) {
            List<CalendarThemeBean> calendarThemeBeans = GreenDaoUtils.queryAllCalendarTheme();
            Collections.sort(calendarThemeBeans);
            String typeId = "type_c";
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            //当前月份
            int month = calendar.get(java.util.Calendar.MONTH) + 1;
            //当前年份
            int year = calendar.get(java.util.Calendar.YEAR);
            //当前日
            int day = calendar.get(java.util.Calendar.DATE);
            for (int i = 0; i < calendarThemeBeans.size(); i++) {
                if (!TextUtils.isEmpty(calendarThemeBeans.get(i).getYear()) && !TextUtils.isEmpty(calendarThemeBeans.get(i).getMonth())) {
                    // && binds tighter than ||, so this reads (this year and month not after now)
                    // or an earlier year: in March, this year's May is skipped while last year's
                    // December is kept.
                    if (Integer.parseInt(calendarThemeBeans.get(i).getYear()) == year && Integer.parseInt(calendarThemeBeans.get(i).getMonth()) <= month || Integer.parseInt(calendarThemeBeans.get(i).getYear()) < year) {
                        List<ImgInfo> imgInfos = GreenDaoUtils.queryTemplateCalendarList(typeId, calendarThemeBeans.get(i).getYear(), calendarThemeBeans.get(i).getMonth());
                        for (int j = 0; j < imgInfos.size(); j++) {
                            if (!TextUtils.isEmpty(imgInfos.get(j).getMonth()) && !TextUtils.isEmpty(imgInfos.get(j).getYear())) {
                                // Templates of the current month: today's becomes a type-1 item
                                // and is flagged new, earlier days become type-3 and lose the
                                // flag, and later days are left out.
                                if (Integer.parseInt(imgInfos.get(j).getMonth()) == month && Integer.parseInt(imgInfos.get(j).getYear()) == year) {
                                    String activeTime = (imgInfos.get(j).getActiveTime().split(" ")[0].split("-")[2]);
                                    if (activeTime.length() >= 2 && activeTime.startsWith("0")) {
                                        activeTime = activeTime.substring(1, 2);
                                    }
                                    if (Integer.parseInt(activeTime) == day) {
                                        imgInfos.get(j).setIsNew(1);
                                        // The new flag is written back so the stored template
                                        // reflects it after this call.
                                        GreenDaoUtils.updateTemplate(imgInfos.get(j));
                                        list.add(new CalendarItem(1, imgInfos.get(j)));
                                    } else if (Integer.parseInt(activeTime) < day) {
                                        if (1 == imgInfos.get(j).getIsNew()) {
                                            imgInfos.get(j).setIsNew(0);
                                            GreenDaoUtils.updateTemplate(imgInfos.get(j));
                                        }
                                        list.add(new CalendarItem(3, imgInfos.get(j)));
                                    }
                                } else {
                                    // Templates of other months lose the new flag; the first one
                                    // in each month's query result adds a type-2 item just before
                                    // its type-3 item.
                                    if (1 == imgInfos.get(j).getIsNew()) {
                                        imgInfos.get(j).setIsNew(0);
                                        GreenDaoUtils.updateTemplate(imgInfos.get(j));
                                    }
                                    if (j == 0) {
                                        list.add(new CalendarItem(2, imgInfos.get(j)));
                                        list.add(new CalendarItem(3, imgInfos.get(j)));
                                    } else {
                                        list.add(new CalendarItem(3, imgInfos.get(j)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A trailing type-4 item with no template closes the list.
            list.add(new CalendarItem(4));
        }
        return list;
    }

    /**
     * Slides the content view down into place and fades the background in; returns early if the
     * view is missing, already visible or already sliding in.
     */
    public void showPanel(Context context, View ctView, View bgView) {
        if (ctView == null) {
            return;
        }
        if (ctView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (isAnimatingIn) {
            return;
        }
        isAnimatingIn = true;
        float ctViewHeight = ctView.getMeasuredHeight();
        // Before layout the measured height is zero, so 60dp is used as the starting offset
        // instead.
        if (ctViewHeight <= 0) {
            ctViewHeight = AppUtils.dpToPx(context, 60F);
        }
        ctViewHeight = -ctViewHeight;
        // Moved up before it is made visible, so the first visible frame is already off its
        // resting spot.
        ctView.setY(ctViewHeight);
        ctView.setVisibility(View.VISIBLE);
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", ctViewHeight, 0F);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ctView, holder);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag lets a later showPanel run again.
                isAnimatingIn = false;
            }
        });
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0F, 1F);
        // The background fade runs alongside the slide and is shorter, 200 ms against 300 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(bgView, alphaHolder);
        alphaAnimator.setDuration(200);
        alphaAnimator.start();
    }

    /**
     * Reverses showPanel: slides the content view up by its measured height and fades the
     * background out, returning early if the view is missing, already gone or already sliding out.
     */
    public void hidePanel(View ctView, View bgView) {
        if (ctView == null) {
            return;
        }
        if (ctView.getVisibility() == View.GONE) {
            return;
        }
        if (isAnimatingOut) {
            return;
        }
        isAnimatingOut = true;
        float ctViewHeight = ctView.getMeasuredHeight();
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", 0F, -ctViewHeight);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ctView, holder);
        animator.setDuration(200);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimatingOut = false;
                // GONE is set only once the slide ends, so the view stays visible while moving and
                // showPanel refuses to start during a hide.
                ctView.setVisibility(View.GONE);
            }
        });
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1F, 0F);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(bgView, alphaHolder);
        alphaAnimator.setDuration(200);
        alphaAnimator.start();
    }

    /**
     * Serves as both the load and the retry path; each callback checks the view is attached
     * because the result arrives later on the main thread.
     */
    @Override
    public void execute() {
        loader.load(new LoadCallback() {
            @Override
            public void onFailure() {
                if (isViewAttached()) {
                    getView().showError();
                }
            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    getView().showItems(buildItems());
                }
            }
        });
    }

    /**
     * Animates the toolbar's "color" property between two ARGB values over 300 ms with
     * ease-in-out, then tells the view the color animation has ended.
     */
    public void animateToolBarColor(ColorToolBar mToolBar, int oldCollor, int newColor) {
        ObjectAnimator animator = ObjectAnimator.ofObject(mToolBar, "color", new ArgbEvaluator(), oldCollor, newColor);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getView().setColorAnimating(false);
            }
        });
    }

    /**
     * Animates the view's "colors" int array over 300 ms through GammaColorEvaluator, then tells
     * the view the color animation has ended.
     */
    public void animateColors(DrawableFadeOutView mDrawView, int[] startColors, int[] endColors) {
        ObjectAnimator animator = ObjectAnimator.ofObject(mDrawView, "colors", new GammaColorEvaluator(), startColors, endColors);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getView().setColorAnimating(false);
            }
        });
    }

    /**
     * Maps 1-12 to the localized month name; any other value returns an empty string.
     */
    public String monthName(Context context, int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = context.getString(R.string.string_january);
                break;
            case 2:
                monthName = context.getString(R.string.string_february);
                break;
            case 3:
                monthName = context.getString(R.string.string_marcy);
                break;
            case 4:
                monthName = context.getString(R.string.string_april);
                break;
            case 5:
                monthName = context.getString(R.string.string_may);
                break;
            case 6:
                monthName = context.getString(R.string.string_june);
                break;
            case 7:
                monthName = context.getString(R.string.string_july);
                break;
            case 8:
                monthName = context.getString(R.string.string_august);
                break;
            case 9:
                monthName = context.getString(R.string.string_september);
                break;
            case 10:
                monthName = context.getString(R.string.string_october);
                break;
            case 11:
                monthName = context.getString(R.string.string_november);
                break;
            case 12:
                monthName = context.getString(R.string.string_december);
                break;
            default:
                break;
        }
        return monthName;
    }
}
