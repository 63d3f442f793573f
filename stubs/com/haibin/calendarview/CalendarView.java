// Stand-in for the haibin CalendarView library: a week bar over months paged sideways, each month
// drawn by the month view class given to setMonthView; tapping a day selects it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {
    /**
     * The year range is fixed here, whereas the library takes it from XML attributes or setRange.
     */
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2055;

    private final LinearLayout weekBar;
    private final ViewPager monthPager;
    private Class<?> monthViewClass;
    private OnCalendarSelectListener selectListener;
    private Map<String, Calendar> schemeDates = new HashMap<>();
    Calendar selected;
    int itemHeight;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * None of the library's XML attributes are read here, so the month view class and row height
     * come only from setMonthView and setCalendarItemHeight.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        weekBar = new LinearLayout(context);
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // Weeks always start on Sunday here, whereas the library can also start them on Monday or
        // Saturday.
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView label = new TextView(context);
            label.setText(weekdays[i]);
            label.setTextColor(Color.WHITE);
            label.setTextSize(8);
            label.setGravity(Gravity.CENTER);
            weekBar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        content.addView(weekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

        monthPager = new ViewPager(context);
        content.addView(monthPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 6));
        selected = dayOf(getCurYear(), getCurMonth(), getCurDay());
        monthPager.setAdapter(new MonthAdapter());
        monthPager.setCurrentItem(pageOf(getCurYear(), getCurMonth()), false);
        monthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A month paged to selects today when it holds today, else its first day.
                if (pageOf(selected.getYear(), selected.getMonth()) == position) {
                    return;
                }
                int year = MIN_YEAR + position / 12;
                int month = position % 12 + 1;
                boolean current = year == getCurYear() && month == getCurMonth();
                selected = dayOf(year, month, current ? getCurDay() : 1);
                refresh();
                if (selectListener != null) {
                    selectListener.onCalendarSelect(selected, false);
                }
            }
        });
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setMonthView(Class<?> cls) {
        monthViewClass = cls;
        monthPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** Height of one row of days; the week bar takes one row more. */
    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        weekBar.getLayoutParams().height = height;
        monthPager.getLayoutParams().height = height * 6;
        monthPager.requestLayout();
        refresh();
    }

    /** Marks the days whose Calendar.toString() is a key of the map. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        refresh();
    }

    /** Selects the day and pages to its month. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        Calendar calendar = dayOf(year, month, day);
        if (year < MIN_YEAR || year > MAX_YEAR) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        selected = calendar;
        monthPager.setCurrentItem(pageOf(year, month), smoothScroll);
        refresh();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, false);
        }
    }

    void onDayClick(Calendar calendar) {
        selected = calendar;
        refresh();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, true);
        }
    }

    Calendar dayOf(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Copies the day's mark onto it; false when the day has none. */
    boolean applyScheme(Calendar calendar) {
        Calendar mark = schemeDates.get(calendar.toString());
        if (mark == null) {
            return false;
        }
        calendar.setSchemeColor(mark.getSchemeColor());
        return true;
    }

    private static int pageOf(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private void refresh() {
        for (int i = 0; i < monthPager.getChildCount(); i++) {
            monthPager.getChildAt(i).requestLayout();
            monthPager.getChildAt(i).invalidate();
        }
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page;
            try {
                TapMonthView monthView = (TapMonthView) monthViewClass.getConstructor(Context.class).newInstance(getContext());
                monthView.setup(CalendarView.this, MIN_YEAR + position / 12, position % 12 + 1);
                page = monthView;
            } catch (Exception e) {
                // No month view class yet: the page stays blank until setMonthView.
                page = new View(getContext());
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
