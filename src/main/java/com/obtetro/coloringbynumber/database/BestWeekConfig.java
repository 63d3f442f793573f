/*
 * Groups the best-week settings. Three booleans switch the list item, the floating widget and the
 * window on, and the strings name the image, lottie and background resources each of them shows.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 每周最佳配置 (remoteConfig.json "bestWeekConfigV2"), stored by AppPrefs.saveBestWeekConfig.
 */
public class BestWeekConfig {

    public boolean best_week_item;
    public boolean best_week_float;
    public String best_week_float_url;
    // 浮窗类型，如 "lottie"
    public String best_week_float_type;
    public boolean best_week_window;
    public String best_week_window_img;
    public String best_week_item_img;
    public String best_week_bg_top_pic;
    public String best_week_bg_bottom_pic;
    public String best_week_bg_top_lottie;
}
