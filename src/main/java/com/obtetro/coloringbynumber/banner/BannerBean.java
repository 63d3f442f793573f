/*
 * Holds one banner entry parsed by Gson, and can also be written with Java serialization. Because
 * it extends SimpleBannerInfo, the XBanner library asks it for an image through getXBannerUrl.
 * Four fields carry an explicit JSON key; the rest are matched by their exact field names. Every
 * other member is a plain getter or setter with no checks.
 */
package com.obtetro.coloringbynumber.banner;

import com.google.gson.annotations.SerializedName;
import com.ly.xbanner.entity.SimpleBannerInfo;

import java.io.Serializable;

public class BannerBean extends SimpleBannerInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class changes. Altering this
     * value makes previously serialized copies fail to deserialize.
     */
    public static final long serialVersionUID = -7620435178023928252L;

    /**
     * The key matches the field name here, but the annotation keeps the mapping intact if the
     * field is renamed.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("clickUrl")
    public String clickUrl;

    /**
     * The JSON key "thumbnail" is stored as bannerUrl, which is the value the banner view
     * displays.
     */
    @SerializedName("thumbnail")
    public String bannerUrl;

    /**
     * The JSON key "padThumbnail" is stored as padBannerUrl. This field has a getter but no
     * setter.
     */
    @SerializedName("padThumbnail")
    public String padBannerUrl;

    /**
     * From here on the fields have no annotation, so a JSON key must equal the field name exactly,
     * including the underscore in content_url.
     */
    public String banner;
    public String endColor;
    public String typeName;
    public String themeUrl;
    public String content_url;
    public String startColor;
    public String templateName;
    public String promotionAppName;
    public String promotionDownLoadUrl;

    public String getActivityID() {
        return activityID;
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    /**
     * Declared after its accessors; field order does not affect parsing.
     */
    public String activityID;

    /**
     * These fields come in Ipad and Iphone pairs for each activity image and colour. Their JSON
     * keys must match the names' casing exactly, as in activityBottomImageiPad with a lowercase i.
     */
    public String activityTitleImageIpad;
    public String activityTitleImageIphone;
    public String activityNavigationViewBGColor;
    public String activityCellBGColor;
    public String activityBackGroundImageIpad;
    public String activityBackGroundImageIphone;
    public String activityShareImageIpad;
    public String activityShareImageIphone;
    public String activityBottomImageiPad;
    public String activityBottomImageiPhone;

    public String getActivityTitleImageIpad() {
        return activityTitleImageIpad;
    }

    public void setActivityTitleImageIpad(String activityTitleImageIpad) {
        this.activityTitleImageIpad = activityTitleImageIpad;
    }

    public String getActivityTitleImageIphone() {
        return activityTitleImageIphone;
    }

    public void setActivityTitleImageIphone(String activityTitleImageIphone) {
        this.activityTitleImageIphone = activityTitleImageIphone;
    }

    public String getActivityNavigationViewBGColor() {
        return activityNavigationViewBGColor;
    }

    public void setActivityNavigationViewBGColor(String activityNavigationViewBGColor) {
        this.activityNavigationViewBGColor = activityNavigationViewBGColor;
    }

    public String getActivityCellBGColor() {
        return activityCellBGColor;
    }

    public void setActivityCellBGColor(String activityCellBGColor) {
        this.activityCellBGColor = activityCellBGColor;
    }

    public String getActivityBackGroundImageIpad() {
        return activityBackGroundImageIpad;
    }

    public void setActivityBackGroundImageIpad(String activityBackGroundImageIpad) {
        this.activityBackGroundImageIpad = activityBackGroundImageIpad;
    }

    public String getActivityBackGroundImageIphone() {
        return activityBackGroundImageIphone;
    }

    public void setActivityBackGroundImageIphone(String activityBackGroundImageIphone) {
        this.activityBackGroundImageIphone = activityBackGroundImageIphone;
    }

    public String getActivityShareImageIpad() {
        return activityShareImageIpad;
    }

    public void setActivityShareImageIpad(String activityShareImageIpad) {
        this.activityShareImageIpad = activityShareImageIpad;
    }

    public String getActivityShareImageIphone() {
        return activityShareImageIphone;
    }

    public void setActivityShareImageIphone(String activityShareImageIphone) {
        this.activityShareImageIphone = activityShareImageIphone;
    }

    public String getActivityBottomImageiPad() {
        return activityBottomImageiPad;
    }

    public void setActivityBottomImageiPad(String activityBottomImageiPad) {
        this.activityBottomImageiPad = activityBottomImageiPad;
    }

    public String getActivityBottomImageiPhone() {
        return activityBottomImageiPhone;
    }

    public void setActivityBottomImageiPhone(String activityBottomImageiPhone) {
        this.activityBottomImageiPhone = activityBottomImageiPhone;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPadBannerUrl() {
        return padBannerUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Always returns bannerUrl, never padBannerUrl, so the banner view shows the "thumbnail" image
     * on every device.
     */
    @Override
    public String getXBannerUrl() {
        return bannerUrl;
    }
}
