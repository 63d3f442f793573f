/*
 * Public fields only; unset ints read as 0 and the boolean as false.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 社区配置 (remoteConfig.json "communityConfigV2"), stored by AbTestConfig.saveCommunityConfig.
 */
public class SocialConfig {

    public int socialTestGroup;
    public int resumeAllUser;
    public boolean showStoryAndThemeShareBtn;
}
