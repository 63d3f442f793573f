/*
 * Describes one row for a multi-type list, whose kind is chosen by itemType: HEADER, NORMAL or
 * FOOTER. setHeaderUrl fills both URL fields in one call, and setLevelData holds an
 * IpActivityLevelBean. Nothing ties either to itemType, so a row may carry both, one or neither.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MickeyIpMultipleItem implements MultiItemEntity {

    /**
     * Values are 0, 2 and 3; the class defines no type for 1.
     */
    public static final int HEADER = 0;
    public static final int NORMAL = 2;
    public static final int FOOTER = 3;

    public int itemType;

    public IpActivityLevelBean levelData;
    public String leftThemeUrl;
    public String rightShopUrl;

    public MickeyIpMultipleItem(int itemType){
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public IpActivityLevelBean getLevelData() {
        return levelData;
    }

    public void setHeaderUrl(String leftPic, String rightPic) {
        this.leftThemeUrl = leftPic;
        this.rightShopUrl = rightPic;
    }

    public void setLevelData(IpActivityLevelBean levelData){
        this.levelData = levelData;
    }
}
