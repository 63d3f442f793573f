/*
 * Plain data holder for one skin: id, display name, several image URLs, version, status and in-app
 * purchase type and price, with accessors for only some of them.
 */
package com.obtetro.coloringbynumber.jsonBean;

public class SkinBean {

    /**
     * Fixed int codes 2, 1 and 3; this class never compares any field against them.
     */
    public static final int SKIN_PURCHASE = 2;
    public static final int SKIN_USED = 1;
    public static final int SKIN_FREE = 3;

    /**
     * skinId, bottomUrl, version and skinStatus have no accessors, so code reaches them only
     * through these public fields.
     */
    public String skinId;
    public String skinName;
    public String skinDetailUrl;
    public String skinCoverLandscapeUrl;
    public String skinUrl;
    public String bottomUrl;
    public int version;
    public int skinStatus;
    /**
     * Unset int fields stay 0, which matches none of the codes above.
     */
    public int iap_type;
    public int iap_price;

    public int getIap_price() {
        return iap_price;
    }

    public int getIap_type() {
        return iap_type;
    }

    public String getSkinCoverLandscapeUrl() {
        return skinCoverLandscapeUrl;
    }

    public String getSkinDetailUrl() {
        return skinDetailUrl;
    }

    public String getSkinName() {
        return skinName;
    }

    public String getSkinUrl() {
        return skinUrl;
    }

    public void setIap_price(int iap_price) {
        this.iap_price = iap_price;
    }

    public void setIap_type(int iap_type) {
        this.iap_type = iap_type;
    }

    public void setSkinCoverLandscapeUrl(String skinCoverLandscapeUrl) {
        this.skinCoverLandscapeUrl = skinCoverLandscapeUrl;
    }

    public void setSkinDetailUrl(String skinDetailUrl) {
        this.skinDetailUrl = skinDetailUrl;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public void setSkinUrl(String skinUrl) {
        this.skinUrl = skinUrl;
    }
}
