/*
 * One level of the IP activity: a lock flag, status and reward codes, a reward count and icons,
 * plus its core tasks and expand rewards.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * IP 活动的一关：它的任务、达成奖励和扩展奖励。status 0 未完成 1 完成; rewardStatus 0 未达成
 * 1 可领取 2 已领取.
 */
public class IpActivityLevelBean {

    public String level_id;
    public boolean lock;
    public int status;
    public int rewardNum;
    public int rewardStatus;
    public String reward_gift_icon;
    public String reward_tag_icon;
    public List<IpActivityTaskBean> core_task;
    public List<IpActivityRewardBean> expand_reward;
}
