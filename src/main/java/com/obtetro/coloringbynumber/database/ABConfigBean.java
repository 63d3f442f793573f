/*
 * Holds three A/B test group numbers from the remote JSON, one per tested feature.
 */
package com.obtetro.coloringbynumber.database;

/**
 * A/B 测试配置 (abtest/AN_abtest.json). -1 in a field means: pick a group at random on the device.
 */
public class ABConfigBean {

    public int weekCardType;
    public int hint_expand;
    public int reward_window;
}
