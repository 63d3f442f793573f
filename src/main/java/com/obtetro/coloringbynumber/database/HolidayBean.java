/*
 * Database entity for one holiday, stored through HolidayBeanDao.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 节日：日历上有名字的一天，date 为 yyyy-MM-dd。
 */
public class HolidayBean {

    public Long id;
    public String date;
    public String name;

    /**
     * readEntity in HolidayBeanDao builds rows through this no-argument constructor.
     */
    public HolidayBean() {
    }
}
