/*
 * Describes one IP activity reward. Amounts such as tool_num and the *_time durations are kept as
 * strings, so callers parse them before doing arithmetic.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * IP 活动奖励。reward_type "100" is tools (tool_num of them); the *_time fields are days, "-1"
 * for none.
 */
public class IpActivityRewardBean {

    public String reward_type;
    public String reward_name;
    public String reward_pic;
    public int rewardNum;
    public String tool_num;
    public String no_ad_time;
    public String skin_free_time;
    public String theme_free_time;
    // 限时免费的主题 id
    public List<String> theme_list;
}
