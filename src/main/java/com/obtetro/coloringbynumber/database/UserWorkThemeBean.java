/*
 * Holds one opened theme as a row of USER_WORK_THEME_BEAN, which UserWorkThemeBeanDao reads and
 * writes through the public fields.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 用户打开过的主题。themeFlag is the theme's id or name; needSave 1 marks a record not yet pushed
 * to the cloud save.
 */
public class UserWorkThemeBean {

    public Long id;
    public String themeUrl;
    public String themeImg;
    public String themeFlag;
    public long insertTime;
    public int needSave;

    public UserWorkThemeBean() {
    }

    /**
     * Leaves id null so the DAO assigns a row id on insert, and leaves needSave at 0.
     */
    public UserWorkThemeBean(String themeUrl, String themeImg, String themeFlag, long insertTime) {
        this.themeUrl = themeUrl;
        this.themeImg = themeImg;
        this.themeFlag = themeFlag;
        this.insertTime = insertTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    public String getThemeImg() {
        return themeImg;
    }

    public String getThemeFlag() {
        return themeFlag;
    }
}
