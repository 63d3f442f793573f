/*
 * Holds the IP activity data: a share picture, two header entries and the ordered list of levels.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * IP 活动（米奇）数据 (activity/IP_Mickey/mickey.json).
 */
public class IpActivityBean {

    public String share_pic_url;
    public String header_left_theme;
    public String header_right_shop;
    public List<IpActivityLevelBean> item_list;
}
