/*
 * Represents one row of a multi-type list: an int item type, one of HEADER through END, plus the
 * image, like count, cover URL, rank, user count and week id a row may carry. getItemType hands
 * the stored type to the list adapter through MultiItemEntity, so the constructor chosen and any
 * later setItemType call decide which layout the row gets.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BestWeekMultipleItem implements MultiItemEntity {
    /**
     * 头部
     */
    public final static int HEADER = 0;
    /**
     * 奖杯
     */
    public final static int CHAMPION = 1;
    /**
     * 普通的类型
     */
    public final static int NORMAL = 2;
    /**
     * 脚部
     */
    public final static int FOOTER = 3;
    /**
     * Type 4; types are plain ints, so a new type needs a number not already used here.
     */
    public final static int END = 4;

    /**
     * 显示的图片数据
     */
    public ImgInfo imgInfo;
    /**
     * 点赞的数量
     */
    public int likeNum;

    public String coverUrl;

    public int rank;

    public int userNum;

    public String weekId;


    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public void setWeekId(String weekId) {
        this.weekId = weekId;
    }

    /**
     * Does not set itemType, so it keeps the int default 0 and the row counts as HEADER until
     * setItemType is called; rank also stays 0.
     */
    public BestWeekMultipleItem(ImgInfo imgInfo, int likeNum, String coverUrl) {
        this.imgInfo = imgInfo;
        this.likeNum = likeNum;
        this.coverUrl = coverUrl;
    }

    /**
     * The only constructor that sets rank; userNum and weekId still come from their setters.
     */
    public BestWeekMultipleItem(int itemType, ImgInfo imgInfo, int likeNum, String coverUrl, int rank) {
        this.itemType = itemType;
        this.imgInfo = imgInfo;
        this.likeNum = likeNum;
        this.coverUrl = coverUrl;
        this.rank = rank;
    }

    /**
     * 位置类型
     */
    public int itemType;

    /**
     * Sets only the type; imgInfo and coverUrl stay null and the counts stay 0.
     */
    public BestWeekMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
