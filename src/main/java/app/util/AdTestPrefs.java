/*
 * Keeps A/B test settings and the user's reward-picture group in one private SharedPreferences
 * file, which every getter and setter opens through getPrefs. applyAdTest copies a fetched AdTest
 * into that file. It stores the hint scale count and settles the reward-picture group: the group
 * is either taken from the test or drawn once at random, and the chosen group is reported through
 * EventUtils. Writes use apply, so a read straight afterwards already sees the new in-memory value
 * while the disk write finishes in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.AdTest;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.Random;

public class AdTestPrefs {
    /**
     * Group values kept under rewardPicUserTypeKey; applyAdTest itself only ever stores 1 or 2.
     */
    public static final int REWARD_PIC_TYPE_FIRST = 1;
    public static final int REWARD_PIC_TYPE_SECOND = 2;
    /**
     * Returns 0 until applyAdTest has stored a count.
     */
    public static int getEditHintScaleCount(Context context) {
        return getPrefs(context).getInt(editHintScaleCountKey, 0);
    }

    public static final String editHintScaleCountKey = "edit_hint_normal_trigger_anim_scale_count";

    public static boolean isNewUser(Context context) {
        return getPrefs(context).getBoolean(isNewUserKey, false);
    }

    public static final String isNewUserKey = "is_new_user";

    public static boolean isRewardPicDailyFirstShow(Context context) {
        return getPrefs(context).getBoolean(rewardPicDailyFirstShowKey, false);
    }

    public static final String rewardPicDailyFirstShowKey = "reward_pic_pop_daily_first_show";

    public static boolean isRewardPicTestTrigger(Context context) {
        return getPrefs(context).getBoolean(rewardPicTestTriggerKey, false);
    }

    public static final String rewardPicTestTriggerKey = "reward_pic_test_trigger";

    /**
     * Returns -1 while no group is stored; applyAdTest relies on this to assign a random group
     * only once per install.
     */
    public static int getRewardPicUserType(Context context) {
        return getPrefs(context).getInt(rewardPicUserTypeKey, -1);
    }

    public static final String rewardPicUserTypeKey = "reward_pic_user_type";
    public static boolean isRewardPopTestConditionTrigger(Context context) {
        return getPrefs(context).getBoolean(rewardPopTestConditionTriggerKey, false);
    }

    public static final String rewardPopTestConditionTriggerKey = "reward_pop_test_condition_trigger";


    /**
     * Using the application context means callers passing any Activity or Service context reach
     * the same "ad_test_file" store.
     */
    public static SharedPreferences getPrefs(Context mContext) {
        return mContext.getApplicationContext().getSharedPreferences("ad_test_file", Context.MODE_PRIVATE);
    }


    /**
     * The hint count is always overwritten. The group follows these rules: a test value of -1 lets
     * the client keep or draw a group, 1 or 2 forces that group, and any other value leaves the
     * stored group as it is.
     */
    public static void applyAdTest(Context mContext, AdTest test) {
        SharedPreferences.Editor editor = getPrefs(mContext).edit();
        editor.putInt(AdTestPrefs.editHintScaleCountKey, test.edit_hint_normal_trigger_anim_scale_count);

        int reward_pic_type_test = test.reward_pic_type_test;
        if(reward_pic_type_test == -1){
            int reward_pic_type = getRewardPicUserType(mContext);
            // Drawing only when nothing is stored keeps a user's group stable across repeated
            // fetches of the same test.
            if(reward_pic_type == -1){
                Random random = new Random();
                // nextInt(2) yields 0 or 1, shifted to group 1 or 2; for example, a draw of 0
                // stores and reports group 1.
                int reward_pic_type_random = random.nextInt(2);
                editor.putInt(AdTestPrefs.rewardPicUserTypeKey, reward_pic_type_random+1);
                EventUtils.trackEvent(mContext,"abt_reward_window_new","value",reward_pic_type_random+1);
                EventUtils.setUserProperties(mContext,"abt_reward_window",reward_pic_type_random+1);
            }
        }else {
            if (reward_pic_type_test == 1 || reward_pic_type_test == 2) {
                editor.putInt(AdTestPrefs.rewardPicUserTypeKey, reward_pic_type_test);
                EventUtils.trackEvent(mContext,"abt_reward_window_new","value",reward_pic_type_test);
                EventUtils.setUserProperties(mContext,"abt_reward_window",reward_pic_type_test);
            }
        }
        // One apply commits the count and any new group together.
        editor.apply();
    }

    /**
     * Same effect as setRewardPicDailyFirstShow(context, false).
     */
    public static void resetRewardPicDailyFirstShow(Context mContext){
        SharedPreferences.Editor editor = getPrefs(mContext).edit();
        editor.putBoolean(rewardPicDailyFirstShowKey, false);
        editor.apply();
    }

    public static void setNewUser(Context mContext, boolean value) {
        getPrefs(mContext).edit().putBoolean(isNewUserKey, value).apply();
    }

    public static void setRewardPicDailyFirstShow(Context mContext, boolean value) {
        getPrefs(mContext).edit().putBoolean(rewardPicDailyFirstShowKey, value).apply();
    }

    public static void setRewardPicTestTrigger(Context mContext, boolean value) {
        getPrefs(mContext).edit().putBoolean(rewardPicTestTriggerKey, value).apply();
    }

    public static void setRewardPicUserType(Context mContext, int value) {
        getPrefs(mContext).edit().putInt(rewardPicUserTypeKey, value).apply();
    }

    public static void setRewardPopTestConditionTrigger(Context mContext, boolean value) {
        getPrefs(mContext).edit().putBoolean(rewardPopTestConditionTriggerKey, value).apply();
    }
}
