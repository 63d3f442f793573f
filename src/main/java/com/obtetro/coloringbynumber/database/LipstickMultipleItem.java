/*
 * Wraps one ImgInfo with a caller-chosen item type, LEFT, RIGHT or BOTTOM, so the adapter library
 * can lay it out by that type; the constructor stores the type without checking it.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LipstickMultipleItem implements MultiItemEntity {

    public int itemType;
    public static final int LEFT  = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    public ImgInfo imgInfo;

    public LipstickMultipleItem(int itemType, ImgInfo imgInfo){
        this.itemType = itemType;
        this.imgInfo = imgInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
