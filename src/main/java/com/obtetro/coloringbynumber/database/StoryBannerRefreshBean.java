/*
 * Pairs a theme id with a role item name in one object; the constructor sets both public fields.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 故事封面刷新事件的数据：故事 id 与完成的角色图片名。
 */
public class StoryBannerRefreshBean {

    public String themeId;
    public String roleItemName;

    public StoryBannerRefreshBean(String themeId, String roleItemName) {
        this.themeId = themeId;
        this.roleItemName = roleItemName;
    }
}
