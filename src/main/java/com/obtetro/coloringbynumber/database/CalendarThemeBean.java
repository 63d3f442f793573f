/*
 * Describes one calendar theme for a year and month: animation URLs, a colour, a type id and its
 * list of images. The six-argument constructor and the setters are what CalendarThemeBeanDao uses
 * to rebuild rows, and only id, year, month, the two URLs and themeColor are stored there, so
 * listData and typeId are not persisted. compareTo orders themes by year and month, newest first.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 日历主题bean
 */
public class CalendarThemeBean implements Comparable<CalendarThemeBean> {

    public CalendarThemeBean() {

    }

    /**
     * Primary key; null until the row is inserted, after which CalendarThemeBeanDao writes the
     * generated row id back here.
     */
    public Long id;

    /**
     * 年
     */
    public String year;

    /**
     * 月
     */
    public String month;

    /**
     * 背景动画 url
     */
    public String bgAnimatorUrl;

    /**
     * 主题Color
     */
    public String themeColor;
    /**
     * iPad 背景动画 url
     */
    public String bgAnimatorIpadUrl;

    /**
     * 该主题下所有的小卡片数据。
     */
    public List<ImgInfo> listData;

    /**
     * Not one of the DAO's columns, so a theme read back from the database has this null.
     */
    public String typeId;

    /**
     * Argument order matches the table's column order, which CalendarThemeBeanDao.readEntity
     * relies on when filling from a cursor.
     */
    public CalendarThemeBean(Long id, String year, String month,
            String bgAnimatorUrl, String themeColor, String bgAnimatorIpadUrl) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.bgAnimatorUrl = bgAnimatorUrl;
        this.themeColor = themeColor;
        this.bgAnimatorIpadUrl = bgAnimatorIpadUrl;
    }

    public String getBgAnimatorIpadUrl() {
        return this.bgAnimatorIpadUrl;
    }

    public String getBgAnimatorUrl() {
        return this.bgAnimatorUrl;
    }

    public Long getId() {
        return this.id;
    }

    public List<ImgInfo> getListData() {
        return listData;
    }

    public String getMonth() {
        return this.month;
    }

    public String getThemeColor() {
        return this.themeColor;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getYear() {
        return this.year;
    }

    public void setBgAnimatorIpadUrl(String bgAnimatorIpadUrl) {
        this.bgAnimatorIpadUrl = bgAnimatorIpadUrl;
    }

    public void setBgAnimatorUrl(String bgAnimatorUrl) {
        this.bgAnimatorUrl = bgAnimatorUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setListData(List<ImgInfo> listData) {
        this.listData = listData;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * 按年月排序（较新的在前）
     */
    @Override
    public int compareTo(CalendarThemeBean bean) {
        // Builds a yyyyMM number for both beans, so year and month must be non-null and numeric or
        // this throws. Example: this is 2020/3, giving 202003, and the other is 2021/12, giving
        // 202112; the other is larger, so the result is 1.
        String month = bean.getMonth();
        String month2 = getMonth();
        // Without the leading zero, 2020/3 would become 20203, smaller than 201909 from 2019/9,
        // and would sort as older.
        if (bean.getMonth().length() == 1) {
            month = "0" + month;
        }
        if (getMonth().length() == 1) {
            month2 = "0" + month2;
        }
        int thisMonth = Integer.parseInt(bean.getYear() + month);
        int thisMonth2 = Integer.parseInt(getYear() + month2);
        // Returns 1 when the other bean is later, the reverse of natural order, so
        // Collections.sort puts the newest month first.
        if (thisMonth > thisMonth2) {
            return 1;
        } else if (thisMonth < thisMonth2) {
            return -1;
        } else {
            return 0;
        }
    }


}
