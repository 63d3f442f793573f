/*
 * One task in an IP activity level: type and action codes, a status and lock flag, and goal fields
 * for login days, themes, sharing and the shop. It also carries the reward the task grants.
 */
package com.obtetro.coloringbynumber.database;

/**
 * IP 活动任务。task_type "101".."105"; status 0 未完成 1 完成 2 已领奖.
 */
public class IpActivityTaskBean {

    public String task_id;
    public String task_name;
    public String task_type;
    public String action_type;
    public int status;
    public boolean lock;
    public String login_day;
    public String tool_num;
    public String theme_id;
    public String theme_finish_num;
    public String theme_url;
    public String share_type;
    public String share_url;
    public String shop_url;
    public String event_describe;
    public String event_describe_finish;
    public IpActivityRewardBean reward;
}
