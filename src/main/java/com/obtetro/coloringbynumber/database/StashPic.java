/*
 * Plain record for StashPicDao; id stays null until an insert assigns one.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 暂存的云端作品：登录恢复时本地没有的作品名和进度，逐条读取后删除。
 */
public class StashPic {

    public Long id;
    public String picName;
    public float progress;

    public StashPic() {
    }
}
