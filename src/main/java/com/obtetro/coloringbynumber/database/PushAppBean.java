/*
 * Mutable record of one promoted app. PushAppBeanDao reads and writes the public fields directly,
 * and the getters give the same values to other callers. Only dialogPicture, version, updateTime
 * and isFinishFlag have setters, so other fields change only through direct field access.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 推荐 App（nt_config.json 的一项）及其展示状态。pushPicture comes from the JSON only and is not
 * stored; isFinishFlag "1" ends the promotion for good.
 */
public class PushAppBean {

    /**
     * Row key. Null means the bean has not been inserted yet; after an insert, PushAppBeanDao
     * writes the generated row id back into this field.
     */
    public Long id;
    public String appId;
    public String packageName;
    public String apkUrl;
    public String pushIcon;
    public String dialogPicture;
    public String version;
    public long updateTime;
    public int clickTimes;
    public int staleDays;
    public String isFinishFlag;
    /**
     * Persisted as INTEGER 1 or 0, and read back as true for any non-zero stored value.
     */
    public boolean activate;
    public List<PushPicture> pushPicture;

    /**
     * Needed by PushAppBeanDao.readEntity, which creates an empty instance and then fills every
     * column into it.
     */
    public PushAppBean() {
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getPushIcon() {
        return pushIcon;
    }

    public String getDialogPicture() {
        return dialogPicture;
    }

    public void setDialogPicture(String dialogPicture) {
        this.dialogPicture = dialogPicture;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getClickTimes() {
        return clickTimes;
    }

    public int getStaleDays() {
        return staleDays;
    }

    public String getIsFinishFlag() {
        return isFinishFlag;
    }

    public void setIsFinishFlag(String isFinishFlag) {
        this.isFinishFlag = isFinishFlag;
    }

    public boolean isActivate() {
        return activate;
    }

    public List<PushPicture> getPushPicture() {
        return pushPicture;
    }

    public static class PushPicture {
        public String pictureUrl;

        public String getPictureUrl() {
            return pictureUrl;
        }
    }
}
