/*
 * Holds the discover page's two theme lists as the server returns them.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 发现页数据 (team/control/discover_second): the themes and the newly added ones.
 */
public class DiscoverBean {

    public List<ThemeBean> theme;
    public List<ThemeBean> newTheme;
}
