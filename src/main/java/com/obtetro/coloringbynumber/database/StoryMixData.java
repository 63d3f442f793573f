/*
 * Bundles a theme with the list items built from it so both travel as one value; the constructor
 * stores the references it is given, with no checks.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 故事页数据：故事主题和由它生成的列表项。
 */
public class StoryMixData {

    public ThemeBean themeBean;
    public List<ThemeMultipleItem> themeMultipleItemList;

    public StoryMixData(ThemeBean themeBean, List<ThemeMultipleItem> themeMultipleItemList) {
        this.themeBean = themeBean;
        this.themeMultipleItemList = themeMultipleItemList;
    }
}
