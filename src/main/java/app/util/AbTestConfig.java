/*
 * Stores two ints in a private preferences file of the application: the community user type and
 * the social test group. The group is written from the remote config.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.SocialConfig;

/**
 * Community A/B state: the user's community type (0 undecided, 1 community tab, -1 no community)
 * and the social test group from the remote community config.
 */
public class AbTestConfig {

    public static final String FILE = "ab_test_config";
    public static final String COMMUNITY_USER_TYPE = "community_user_type";
    public static final String SOCIAL_TEST_GROUP = "social_test_group";

    /**
     * Opened on every call; the framework caches the instance per file name.
     */
    public static SharedPreferences getPrefs() {
        return AppUtils.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getCommunityUserType() {
        // Stays 0, undecided, until something is stored.
        return getPrefs().getInt(COMMUNITY_USER_TYPE, 0);
    }

    public static void setCommunityUserType(int type) {
        getPrefs().edit().putInt(COMMUNITY_USER_TYPE, type).apply();
    }

    public static int getSocialTestGroup() {
        return getPrefs().getInt(SOCIAL_TEST_GROUP, 0);
    }

    /**
     * With resumeAllUser set to 1, every user's community type follows the group: 1 for the
     * community group, otherwise back to undecided.
     */
    public static void saveCommunityConfig(SocialConfig config) {
        // Both values go into one editor and one apply, so they are written together. For example,
        // group 2 with resumeAllUser 1 resets the type to 0; with resumeAllUser 0 only the group
        // changes.
        SharedPreferences.Editor editor = getPrefs().edit().putInt(SOCIAL_TEST_GROUP, config.socialTestGroup);
        if (config.resumeAllUser == 1) {
            editor.putInt(COMMUNITY_USER_TYPE, config.socialTestGroup == 1 ? 1 : 0);
        }
        editor.apply();
    }
}
