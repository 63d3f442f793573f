// Stand-in for the XBanner library: a banner model that gives the page's image URL.
package com.ly.xbanner.entity;

public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
