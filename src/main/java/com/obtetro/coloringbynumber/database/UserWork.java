/*
 * Holds one painted picture as a row of USER_WORK, which UserWorkDao fills and reads through the
 * public fields. The getters and setters wrap the same fields for other callers. The booleans are
 * stored as 1 or 0 columns, and the int flags isFinished and isDelete are stored as they are. id
 * stays null until the DAO inserts the row and writes back the new row id.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 用户作品：一张用户涂过的图片。svgFileName is the template name, imgInfoId the template's id;
 * needSave marks a work not yet pushed to the cloud save.
 */
public class UserWork {

    /**
     * Null means not yet stored; UserWorkDao.hasKey checks exactly this, and updateKeyAfterInsert
     * fills it in.
     */
    public Long id;
    public Long imgInfoId;
    public String svgFileName;
    public String typeId;
    public String activeTime;
    // 最后涂色时间（毫秒）
    public long paintTime;
    public float paintProgress;
    // 已涂色块的 id 列表（JSON），或 "server_delete"
    public String paintPathJson;
    // 0: 未完成  1: 完成
    public int isFinished;
    public boolean isHide;
    public int isDelete;
    // 从云端恢复、本地没有涂色文件的作品
    public boolean isRemotePic;
    public boolean needSave;
    public String signature;
    public String thumbnailUrl;
    public String finishPicUrl;

    /**
     * UserWorkDao.readEntity needs this empty constructor, then sets every field from the cursor.
     */
    public UserWork() {
    }

    public Long getId() {
        return id;
    }

    public Long getImgInfoId() {
        return imgInfoId;
    }

    public void setImgInfoId(Long imgInfoId) {
        this.imgInfoId = imgInfoId;
    }

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public long getPaintTime() {
        return paintTime;
    }

    public void setPaintTime(long paintTime) {
        this.paintTime = paintTime;
    }

    public float getPaintProgress() {
        return paintProgress;
    }

    public void setPaintProgress(float paintProgress) {
        this.paintProgress = paintProgress;
    }

    public String getPaintPathJson() {
        return paintPathJson;
    }

    public void setPaintPathJson(String paintPathJson) {
        this.paintPathJson = paintPathJson;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public boolean getIsHide() {
        return isHide;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    /**
     * Never null, like ImgInfo.getSignature, so it can key an image cache directly.
     */
    public String getSignature() {
        // Only the getter substitutes a value; the field itself and the SIGNATURE column can still
        // hold null.
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFinishPicUrl() {
        return finishPicUrl;
    }

    public void setFinishPicUrl(String finishPicUrl) {
        this.finishPicUrl = finishPicUrl;
    }
}
