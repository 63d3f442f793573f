// Stand-in for the GroMore mediation SDK: the reward of a watched rewarded ad.
package com.bytedance.msdk.api.reward;

public interface RewardItem {
    boolean rewardVerify();
}
