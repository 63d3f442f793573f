/*
 * Plain record whose public fields ServerCategoryDao reads and writes directly. The no-arg
 * constructor lets the DAO build empty instances.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 服务器分类（首页 Tab）。id is the key templates carry in ImgInfo.category; handle is the patch
 * operation (1 add, 2 update, 3 delete).
 */
public class ServerCategory {

    public String id;
    public String name;
    public int handle;

    public ServerCategory() {
    }

    public int getHandle() {
        return handle;
    }
}
