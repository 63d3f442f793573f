/*
 * Holds promotion settings as public fields only, with no logic. When a value is unset, the two
 * booleans read as false and the strings as null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 推广配置 (remoteConfig.json "promotionConfig"), stored by PromotionPrefs.savePromotion.
 */
public class PromotionBean {

    public String package_name;
    public String download_url;
    public String flag;
    public String themeUrl;
    public boolean home_popup_enabled;
    public String home_popup_img;
    public boolean float_icon_enabled;
    public String float_icon_img;
    public String float_icon_location;
}
