/*
 * Lists the reward categories as enum constants; NONE comes first, so its ordinal is 0 and the
 * rest follow in declared order.
 */
package com.obtetro.coloringbynumber.component;

public enum RewardCategory {
    NONE,
    EDIT_COLOR_HINT_TOP,
    TEMPLATE,
    WATER_MARK,
    EDIT_COLOR_HINT_LEFT,
    EDIT_COLOR_HINT_POPUP,
    TEMPLATE_UPDATE_138,
    TEMPLATE_SIMPLE,
    PURCHASE_REWARD,
    SHARE_STORE_REWARD,
    SHARE_HINT_REPLENISH,
    TOOL_BRUSH,
    PAINT_GIFT,
    PAINT_GIFT_DOUBLE,
    PIC_REWARD,
    SIGN_IN_REWARD,
}
