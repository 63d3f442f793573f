/*
 * Draws each day cell of a calendar month as a circle, outlined or filled, with the day number on
 * top, by extending the calendar library's TapMonthView. onPreviewHook sets cellHalfWidth and
 * circleRadius, which the draw methods read, and each draw method shifts the circle right in the
 * last columns. Colors come from static arrays shared by all instances and replaced through the
 * static setters. Index 0 colors circles and index 1 colors text.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.TapMonthView;

import app.util.AppUtils;

public class CalenderMonthView extends TapMonthView {

    public Paint dayPaint = new Paint();

    /**
     * 圆点画笔
     */
    public Paint schemePaint = new Paint();
    /**
     * 圆点半径
     */
    public float circleRadius;

    /**
     * 文本Baseline
     */
    public float textBaseline;

    public int topPadding;

    public int cellHalfWidth;

    /**
     * Index 0 outlines past days without a scheme and index 1 colors their numbers. Because the
     * array is static, a change affects every instance.
     */
    public static int[] noSchemeColors = new int[]{Color.WHITE, Color.WHITE};
    /**
     * Number color for any day that has a scheme, ahead of the current-day and future colors.
     */
    public static int hasSchemeTextColor = 0xFF40BC58;

    public boolean isLargeScreen;

    /**
     * Only indexes 0 (circle) and 1 (number) are read, so a replacement array needs at least two
     * entries.
     */
    public static int[] currentDayColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE};
    /**
     * Index 0 outlines a selected future day and index 1 colors future day numbers.
     */
    public static int[] futureDayColors = new int[]{Color.WHITE, Color.WHITE};

    public CalenderMonthView(Context context) {
        super(context);
        // The large-screen flag makes onPreviewHook() use an 8 dp radius instead of 7 dp.
        if (AppUtils.isDisabled(context)) {
            isLargeScreen = true;
        } else {
            isLargeScreen = false;
        }

        //文本大小
        dayPaint.setTextSize(spToPx(context, 8));
        //文本颜色
        dayPaint.setColor(Color.WHITE);

        //抗锯齿
        dayPaint.setAntiAlias(true);
        //设置粗
        dayPaint.setFakeBoldText(true);
        //抗锯齿
        schemePaint.setAntiAlias(true);

        //设置画笔风格
        schemePaint.setStyle(Paint.Style.FILL);
        //居中
        schemePaint.setTextAlign(Paint.Align.CENTER);
        //设置粗
        schemePaint.setFakeBoldText(true);

        topPadding = dpToPx(getContext(), 0);

        Paint.FontMetrics metrics = schemePaint.getFontMetrics();
        textBaseline = circleRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dpToPx(getContext(), 1);
       setLayerType(View.LAYER_TYPE_SOFTWARE,schemePaint);
    }

    /**
     * dp转px
     *
     * @param context Context
     * @param dpValue dpValue
     * @return pxValue
     */
    public static int dpToPx(Context context, float dpValue) {
        // Adds 0.5 before truncating to round. For example, 7 dp at density 2.75 gives 19.25 + 0.5
        // = 19.75, so 19 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 计算字符宽度
     */
    private float measureLabel(String s) {
        // Width in pixels at dayPaint's 8 sp text size.
        return dayPaint.measureText(s);
    }

    /**
     * sp转px
     */
    public static int spToPx(Context context, float spValue) {
        // Uses scaledDensity, so the result follows the user's font size setting; it rounds the
        // same way as dpToPx.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Stores the given array itself, which takes effect the next time any instance draws.
     */
    public static void setCurrentDayColors(int[] currentDayColors) {
        CalenderMonthView.currentDayColors = currentDayColors;
    }

    public static void setFutureDayColors(int[] futureDayColors) {
        CalenderMonthView.futureDayColors = futureDayColors;
    }

    public static void setHasSchemeTextColor(int hasSchemeTextColor) {
        CalenderMonthView.hasSchemeTextColor = hasSchemeTextColor;
    }

    /**
     * 设置没有标记的日期颜色
     */
    public static void setNoHasSchemeColor(int[] count) {
        noSchemeColors = count;
    }

    /**
     * Computes the radius and the column shift used by the draw methods. cellHalfWidth is half of
     * one seventh of the cell width minus the radius in pixels.
     */
    @Override
    public void onPreviewHook() {
        if (isLargeScreen) {
            // Integer math: with mItemWidth = 300 and 8 dp = 16 px, (300 - 16) / 7 / 2 = 40 / 2 = 20.
            cellHalfWidth = (mItemWidth - dpToPx(getContext(), 8.0f)) / 7 / 2;
            circleRadius = dpToPx(getContext(), 8.0f);
        } else {
            // Same with 7 dp: mItemWidth 300 at density 2 gives (300 - 14) / 7 = 40, then 20.
            cellHalfWidth = (mItemWidth - dpToPx(getContext(), 7.0f)) / 7 / 2;
            circleRadius = dpToPx(getContext(), 7.0f);
        }
    }

    /**
     * x is the cell's left edge, so x / mItemWidth is its column. Columns 4 and 5 move the centre
     * right by half of cellHalfWidth and column 6 by all of it. With mItemWidth 100 and
     * cellHalfWidth 20, x 500 gives a centre of 560 and x 600 gives 670.
     */
    @Override
    public void onDrawCurrentDay(Canvas canvas, Calendar calendar, int x, int y) {
        // mSelectedPaint is shared with onDrawSelected and the other day methods, so each one sets
        // style, width and color before drawing.
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(3);
        mSelectedPaint.setColor(currentDayColors[0]);

        // 一共需要处理三种布局情况
        if (x / mItemWidth == 5 || x / mItemWidth == 4) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        } else if (x / mItemWidth == 6) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        } else {
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        }
    }

    /**
     * Always outlines in white rather than reading a color array.
     */
    @Override
    public void onDrawDefaultDay(Canvas canvas, Calendar calendar, int x, int y) {
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(3);
        mSelectedPaint.setColor(Color.WHITE);

        // 一共需要处理三种布局情况
        if (x / mItemWidth == 5 || x / mItemWidth == 4) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        } else if (x / mItemWidth == 6) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        } else {
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        }
    }

    @Override
    public void onDrawNoSchemeDay(Canvas canvas, Calendar calendar, int x, int y) {
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(3);
        mSelectedPaint.setColor(noSchemeColors[0]);

        // 一共需要处理三种布局情况
        if (x / mItemWidth == 5 || x / mItemWidth == 4) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        } else if (x / mItemWidth == 6) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        } else {
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
        }
    }

    /**
     * Fills a dot in the day's own scheme color using schemePaint, which is set to FILL, unlike
     * the outlined days.
     */
    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        schemePaint.setColor(calendar.getSchemeColor());

        // 一共需要处理三种布局情况
        if (x / mItemWidth == 5 || x / mItemWidth == 4) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth / 2, mItemHeight / 2 + y, circleRadius, schemePaint);
        } else if (x / mItemWidth == 6) {
            canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth, mItemHeight / 2 + y, circleRadius, schemePaint);
        } else {
            canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y, circleRadius, schemePaint);
        }
    }

    /**
     * Picks the circle by case. Today is outlined in currentDayColors[0] and a future day in
     * futureDayColors[0]. A past day is filled with its scheme color when it has one and is
     * otherwise outlined in noSchemeColors[0].
     */
    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        if (!calendar.isCurrentDay()) {
            if (calendar.isFuture()) {
                mSelectedPaint.setStyle(Paint.Style.STROKE);
                mSelectedPaint.setColor(futureDayColors[0]);
            } else {
                if (hasScheme) {
                    mSelectedPaint.setStyle(Paint.Style.FILL);
                    mSelectedPaint.setColor(calendar.getSchemeColor());
                } else {
                    mSelectedPaint.setStyle(Paint.Style.STROKE);
                    mSelectedPaint.setColor(noSchemeColors[0]);
                }
            }

            // Stroke width only matters for the outlined cases; the filled case ignores it.
            mSelectedPaint.setStrokeWidth(3);
            // 一共需要处理三种布局情况
            if (x / mItemWidth == 5 || x / mItemWidth == 4) {
                canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
            } else if (x / mItemWidth == 6) {
                canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
            } else {
                canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
            }
        } else {
            // drawCurrentDay
            mSelectedPaint.setStyle(Paint.Style.STROKE);
            mSelectedPaint.setStrokeWidth(3);
            mSelectedPaint.setColor(currentDayColors[0]);

            // 一共需要处理三种布局情况
            if (x / mItemWidth == 5 || x / mItemWidth == 4) {
                canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
            } else if (x / mItemWidth == 6) {
                canvas.drawCircle(x + mItemWidth / 2 + cellHalfWidth, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
            } else {
                canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y, circleRadius, mSelectedPaint);
            }
        }
        return true;
    }

    /**
     * The number uses the same column shift as the circles. Its color is chosen in this order:
     * scheme color, then today, then future, then past.
     */
    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = 0;
        if (x / mItemWidth == 5 || x / mItemWidth == 4) {
            cx = x + mItemWidth / 2 + cellHalfWidth / 2;
        } else if (x / mItemWidth == 6) {
            cx = x + mItemWidth / 2 + cellHalfWidth;
        } else {
            cx = x + mItemWidth / 2;
        }

        // Example: with mItemHeight = 60 and 2.5 dp at density 2 = 5 px (5.5 truncated), text is drawn at y
        // - 10 + mTextBaseLine + 5.
        int cy = y - mItemHeight / 6;
        int addOffset = dpToPx(getContext(), 2.5f);
        if (hasScheme) {
            mSchemeTextPaint.setColor(hasSchemeTextColor);
            mSchemeTextPaint.setTypeface(Typeface.SANS_SERIF);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy + mTextBaseLine + addOffset, mSchemeTextPaint);
        } else {
            if (calendar.isCurrentDay()) {
                mCurDayTextPaint.setColor(currentDayColors[1]);
                mCurDayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(String.valueOf(calendar.getDay()), cx, cy + mTextBaseLine + addOffset, mCurDayTextPaint);
            } else {
                if (calendar.isFuture()) {
                    mCurDayTextPaint.setColor(futureDayColors[1]);
                    mCurDayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, cy + mTextBaseLine + addOffset, mCurDayTextPaint);
                } else {
                    // No typeface is set here, so a past day's number keeps whatever typeface
                    // mCurDayTextPaint last had.
                    mCurDayTextPaint.setColor(noSchemeColors[1]);
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, cy + mTextBaseLine + addOffset, mCurDayTextPaint);
                }
            }
        }
    }

}
