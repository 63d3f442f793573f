/*
 * Holds one banner's two gradient colour strings, which the constructor sets and callers read
 * directly.
 */
package com.obtetro.coloringbynumber.database;

/**
 * Background gradient of one home banner: colour strings such as "#ffd4e1", top to bottom.
 */
public class BannerBgColor {
    public String startColor;
    public String endColor;

    public BannerBgColor(String startColor, String endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
