/*
 * Wraps one row of a mixed list: the constructor fixes its item type, and getItemType reports that
 * type through MultiItemEntity so the adapter picks the matching layout for the row; the other
 * fields are left for the caller to fill.
 */
package com.obtetro.coloringbynumber.database;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of a theme or story list (AdapterTheme / AdapterStory). Item types: 1 header, 2 link,
 * 3 free/share tab, 4 update header, 5-9 picture cells (5 square, 6 square with text, 7 rect,
 * 8 and 9 rect with text).
 */
public class ThemeMultipleItem implements MultiItemEntity {

    public int itemType;
    public String themeId;
    public ThemeBean.Header header;
    // 头部"更多"后显示的图片数信息
    public String pic_info;
    public ThemeBean.Link link;
    public String actionUrl;
    public boolean hideTab;
    public ImgInfo imgInfo;
    // 图片高宽比
    public float aspectRatio;

    public ThemeMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
