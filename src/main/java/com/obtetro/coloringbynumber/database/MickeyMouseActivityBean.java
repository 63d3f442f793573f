/*
 * Holds the activity switches enable and task_on, a config version, a shop link and a pop-up
 * image.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 米奇活动开关 (remoteConfig.json "mickeyConfig"), stored by NetworkUtils.saveMickeyConfig.
 */
public class MickeyMouseActivityBean {

    public boolean enable;
    public boolean task_on;
    public int version;
    public String shop_url;
    public String pop_img;
}
