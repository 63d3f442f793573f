/*
 * Holds the tool gift settings as public fields filled by name; unset values default to 0 or
 * false.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 工具赠送配置 (abtest/toolVersionConfig.json).
 */
public class ToolConfigBean {

    public int gift_fix_count;
    public int giftShowTime;
    public int gift_index;
    public int gift_count;
    public boolean maskEntrance;
}
