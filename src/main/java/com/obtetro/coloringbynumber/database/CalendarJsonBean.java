/*
 * Holds a version number and the list of calendar themes, with public fields that are also
 * reachable through getters and setters; theme stays null until set.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 日历的bean数据
 */
public class CalendarJsonBean  {

    public int version;
    public List<CalendarThemeBean> theme;

    public List<CalendarThemeBean> getTheme() {
        return theme;
    }

    public int getVersion() {
        return version;
    }

    public void setTheme(List<CalendarThemeBean> theme) {
        this.theme = theme;
    }

    public void setVersion(int version) {
        this.version = version;
    }


}
