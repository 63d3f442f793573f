/*
 * Carries two ad-test settings as plain integer fields for JSON mapping.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 广告测试配置 (remoteConfig.json "adTest").
 */
public class AdTest {

    public int edit_hint_normal_trigger_anim_scale_count;
    public int reward_pic_type_test;
}
