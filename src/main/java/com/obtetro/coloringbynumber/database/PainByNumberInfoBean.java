/*
 * Holds a set of counters, tool counts, flags and date strings as public fields with direct
 * accessors. The empty constructor keeps the field initialisers, for example three edit hints, one
 * wand and one brush. The full constructor overwrites every field from its arguments, so the
 * initialisers only matter on the empty route. Each of the two isFirstShow flags has two accessor
 * pairs, getIsX/setIsX and isX/setX, and both pairs read and write the same field.
 */
package com.obtetro.coloringbynumber.database;

public class PainByNumberInfoBean {

    /**
     * Primitive, so a fresh instance has id 0 rather than null.
     */
    public long id;
    public boolean isUserSubscription = false;
    public int userType = 700;
    /**
     * These counts start at 3, 1 and 1; the setters store any int, so a caller that decrements
     * past zero keeps a negative count as is.
     */
    public int editHintCount = 3;
    public int toolWandCount = 1;
    public int toolBrushCount = 1;
    /**
     * Stored as a plain long that starts at 0; this class gives it no unit and never compares it
     * with a clock.
     */
    public long downLoadJsonTime;
    //初始化APP次数
    public int initAppCount;
    //展示订阅页面的次数
    public int displaySubscriptionCount;
    /**
     * Starts at 10 under the empty constructor; this class applies no unit or bounds, so 0 or a
     * negative value is stored unchanged.
     */
    public int interstitialIntervalTime = 10;
    public boolean isPurchaseNoAd;
    /**
     * Starts at 5 under the empty constructor and, like the other ints, is stored without any
     * range check.
     */
    public int an_InterstitialActiveInterval_100 = 5;
    public int finishTemplatePaintCount;
    /**
     * Both flags start true under the empty constructor, and either setter pair turns them false.
     */
    public boolean isFirstShowShareSocialWindow = true;
    public boolean isFirstShowRateUsWindow = true;
    //用于控制下载离线nounpack模板的时间  多加一个字段用于下载离线非nounpack模板数据
    public String downLoadNetDataDate;
    public String downLoadTestDataDate;
    /**
     * Takes all 17 values positionally in field order. Many neighbouring parameters share a type
     * (int or boolean), so a swapped pair compiles and silently stores values in the wrong fields.
     * Every initialiser is overridden, so passing 0 for editHintCount gives zero hints rather than
     * the default 3.
     */
    public PainByNumberInfoBean(long id, boolean isUserSubscription, int userType,
            int editHintCount, int toolWandCount, int toolBrushCount,
            long downLoadJsonTime, int initAppCount, int displaySubscriptionCount,
            int interstitialIntervalTime, boolean isPurchaseNoAd,
            int an_InterstitialActiveInterval_100, int finishTemplatePaintCount,
            boolean isFirstShowShareSocialWindow, boolean isFirstShowRateUsWindow,
            String downLoadNetDataDate, String downLoadTestDataDate) {
        this.id = id;
        this.isUserSubscription = isUserSubscription;
        this.userType = userType;
        this.editHintCount = editHintCount;
        this.toolWandCount = toolWandCount;
        this.toolBrushCount = toolBrushCount;
        this.downLoadJsonTime = downLoadJsonTime;
        this.initAppCount = initAppCount;
        this.displaySubscriptionCount = displaySubscriptionCount;
        this.interstitialIntervalTime = interstitialIntervalTime;
        this.isPurchaseNoAd = isPurchaseNoAd;
        this.an_InterstitialActiveInterval_100 = an_InterstitialActiveInterval_100;
        this.finishTemplatePaintCount = finishTemplatePaintCount;
        this.isFirstShowShareSocialWindow = isFirstShowShareSocialWindow;
        this.isFirstShowRateUsWindow = isFirstShowRateUsWindow;
        this.downLoadNetDataDate = downLoadNetDataDate;
        this.downLoadTestDataDate = downLoadTestDataDate;
    }
    public PainByNumberInfoBean() {
    }
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public boolean getIsUserSubscription() {
        return this.isUserSubscription;
    }
    public void setIsUserSubscription(boolean isUserSubscription) {
        this.isUserSubscription = isUserSubscription;
    }
    public int getUserType() {
        return this.userType;
    }
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public int getEditHintCount() {
        return this.editHintCount;
    }
    public void setEditHintCount(int editHintCount) {
        this.editHintCount = editHintCount;
    }
    public int getToolWandCount() {
        return this.toolWandCount;
    }
    public void setToolWandCount(int toolWandCount) {
        this.toolWandCount = toolWandCount;
    }
    public int getToolBrushCount() {
        return this.toolBrushCount;
    }
    public void setToolBrushCount(int toolBrushCount) {
        this.toolBrushCount = toolBrushCount;
    }
    public long getDownLoadJsonTime() {
        return this.downLoadJsonTime;
    }
    public void setDownLoadJsonTime(long downLoadJsonTime) {
        this.downLoadJsonTime = downLoadJsonTime;
    }
    public int getInitAppCount() {
        return this.initAppCount;
    }
    public void setInitAppCount(int initAppCount) {
        this.initAppCount = initAppCount;
    }
    public int getDisplaySubscriptionCount() {
        return this.displaySubscriptionCount;
    }
    public void setDisplaySubscriptionCount(int displaySubscriptionCount) {
        this.displaySubscriptionCount = displaySubscriptionCount;
    }
    public int getInterstitialIntervalTime() {
        return this.interstitialIntervalTime;
    }
    public void setInterstitialIntervalTime(int interstitialIntervalTime) {
        this.interstitialIntervalTime = interstitialIntervalTime;
    }
    public boolean getIsPurchaseNoAd() {
        return this.isPurchaseNoAd;
    }
    public void setIsPurchaseNoAd(boolean isPurchaseNoAd) {
        this.isPurchaseNoAd = isPurchaseNoAd;
    }
    public int getAn_InterstitialActiveInterval_100() {
        return this.an_InterstitialActiveInterval_100;
    }
    public void setAn_InterstitialActiveInterval_100(
            int an_InterstitialActiveInterval_100) {
        this.an_InterstitialActiveInterval_100 = an_InterstitialActiveInterval_100;
    }
    public int getFinishTemplatePaintCount() {
        return this.finishTemplatePaintCount;
    }
    public void setFinishTemplatePaintCount(int finishTemplatePaintCount) {
        this.finishTemplatePaintCount = finishTemplatePaintCount;
    }
    public boolean getIsFirstShowShareSocialWindow() {
        return this.isFirstShowShareSocialWindow;
    }
    public void setIsFirstShowShareSocialWindow(boolean isFirstShowShareSocialWindow) {
        this.isFirstShowShareSocialWindow = isFirstShowShareSocialWindow;
    }
    public boolean getIsFirstShowRateUsWindow() {
        return this.isFirstShowRateUsWindow;
    }
    public void setIsFirstShowRateUsWindow(boolean isFirstShowRateUsWindow) {
        this.isFirstShowRateUsWindow = isFirstShowRateUsWindow;
    }
    public String getDownLoadNetDataDate() {
        return this.downLoadNetDataDate;
    }
    public void setDownLoadNetDataDate(String downLoadNetDataDate) {
        this.downLoadNetDataDate = downLoadNetDataDate;
    }
    public String getDownLoadTestDataDate() {
        return this.downLoadTestDataDate;
    }
    public void setDownLoadTestDataDate(String downLoadTestDataDate) {
        this.downLoadTestDataDate = downLoadTestDataDate;
    }
    /**
     * A second getter for the same field as getIsFirstShowShareSocialWindow; a write through
     * either setter is seen by both getters, so the two pairs cannot disagree.
     */
    public boolean isFirstShowShareSocialWindow() {
        return this.isFirstShowShareSocialWindow;
    }
    public boolean isFirstShowRateUsWindow() {
        return this.isFirstShowRateUsWindow;
    }
    /**
     * Writes the same field as setIsFirstShowShareSocialWindow; the two setters are
     * interchangeable.
     */
    public void setFirstShowShareSocialWindow(boolean isFirstShowShareSocialWindow) {
        this.isFirstShowShareSocialWindow = isFirstShowShareSocialWindow;
    }
    public void setFirstShowRateUsWindow(boolean isFirstShowRateUsWindow) {
        this.isFirstShowRateUsWindow = isFirstShowRateUsWindow;
    }
}
