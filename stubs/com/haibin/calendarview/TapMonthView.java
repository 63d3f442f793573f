// Stand-in for the haibin CalendarView library's month view (a MonthView with a hook per kind of
// day): lays out one month in 6 rows of 7 cells from Sunday and draws each day through the hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public abstract class TapMonthView extends View {
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;

    private CalendarView calendarView;
    private int year;
    private int month;

    public TapMonthView(Context context) {
        super(context);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStrokeWidth(2);
        // Text size and color are fixed here at 8sp and white, rather than taken from the
        // calendar's attributes as in the library.
        float textSize = 8 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[]{mSchemeTextPaint, mCurDayTextPaint}) {
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
        }
    }

    void setup(CalendarView calendarView, int year, int month) {
        this.calendarView = calendarView;
        this.year = year;
        this.month = month;
    }

    /** Called before each drawing pass, once the cell size is known. */
    protected void onPreviewHook() {
    }

    /** Draws the selected day. true also draws its mark through onDrawScheme when it has one. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws a marked day. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws today when it is neither selected nor marked. */
    protected abstract void onDrawCurrentDay(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws a day after today that is neither selected nor marked. */
    protected abstract void onDrawDefaultDay(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws a day before today that is neither selected nor marked. */
    protected abstract void onDrawNoSchemeDay(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day number; called for every day after its background. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    private int firstCell() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        return first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        return first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = calendarView == null ? 0 : calendarView.itemHeight * 6;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (calendarView == null) {
            return;
        }
        mItemHeight = calendarView.itemHeight;
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics metrics = mCurDayTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
        int first = firstCell();
        int days = daysInMonth();
        // Only this month's days are drawn, so the leading and trailing cells stay blank, where
        // the library by default fills them with days of the neighbouring months.
        for (int day = 1; day <= days; day++) {
            int cell = first + day - 1;
            int x = cell % 7 * mItemWidth;
            int y = cell / 7 * mItemHeight;
            Calendar calendar = calendarView.dayOf(year, month, day);
            boolean hasScheme = calendarView.applyScheme(calendar);
            boolean isSelected = calendar.equals(calendarView.selected);
            if (hasScheme) {
                if (!isSelected || onDrawSelected(canvas, calendar, x, y, true)) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, calendar, x, y, false);
            } else if (calendar.isCurrentDay()) {
                onDrawCurrentDay(canvas, calendar, x, y);
            } else if (calendar.isFuture()) {
                onDrawDefaultDay(canvas, calendar, x, y);
            } else {
                onDrawNoSchemeDay(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (calendarView == null || getWidth() == 0 || calendarView.itemHeight == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = (int) (event.getY() / calendarView.itemHeight);
            int day = row * 7 + column - firstCell() + 1;
            if (day >= 1 && day <= daysInMonth()) {
                calendarView.onDayClick(calendarView.dayOf(year, month, day));
            }
            performClick();
        }
        return true;
    }
}
