package com.obtetro.coloringbynumber.database;

/**
 * 首页 Banner 背景渐变的起止颜色。
 */
public class BannerBgColor {

    public String startColor;
    public String endColor;

    public BannerBgColor(String startColor, String endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
