/*
 * Holds the single row of analytics counters that UserPropertyBeanDao stores in
 * USER_PROPERTY_BEAN. The DAO reads and writes the public fields directly rather than through the
 * accessors. id stays null until the first insert, when the DAO sets it to the new row id.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 用户属性（埋点用的计数），数据库里只有一行。Counters start at 0; abt_segment starts as the
 * default tool group.
 */
public class UserPropertyBean {

    public Long id;
    /**
     * This default is set before readEntity runs, so a row read back with a NULL ABT_SEGMENT
     * replaces it with null rather than keeping it.
     */
    public String abt_segment = "abt_tool_1";
    public int app_opened;
    public int hint_acquired;
    public int kouzhao_activity_state;
    public int pic_finished;
    public int pic_taped;
    public int reward_watched;
    // 最近一次打开的日期 yyyy-MM-dd
    public String open_date;
    // 打开过的天数
    public int open_day;

    /**
     * UserPropertyBeanDao.readEntity needs this no-argument constructor because it builds an empty
     * bean and then fills it from a cursor.
     */
    public UserPropertyBean() {
    }

    public String getAbt_segment() {
        return abt_segment;
    }

    public void setAbt_segment(String abt_segment) {
        this.abt_segment = abt_segment;
    }

    public int getApp_opened() {
        return app_opened;
    }

    public void setApp_opened(int app_opened) {
        this.app_opened = app_opened;
    }

    public int getHint_acquired() {
        return hint_acquired;
    }

    public void setHint_acquired(int hint_acquired) {
        this.hint_acquired = hint_acquired;
    }

    public int getKouzhao_activity_state() {
        return kouzhao_activity_state;
    }

    public void setKouzhao_activity_state(int kouzhao_activity_state) {
        this.kouzhao_activity_state = kouzhao_activity_state;
    }

    public int getPic_finished() {
        return pic_finished;
    }

    public int getPic_taped() {
        return pic_taped;
    }

    public void setPic_taped(int pic_taped) {
        this.pic_taped = pic_taped;
    }

    public int getReward_watched() {
        return reward_watched;
    }

    public void setReward_watched(int reward_watched) {
        this.reward_watched = reward_watched;
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
    }

    public int getOpen_day() {
        return open_day;
    }

    public void setOpen_day(int open_day) {
        this.open_day = open_day;
    }
}
