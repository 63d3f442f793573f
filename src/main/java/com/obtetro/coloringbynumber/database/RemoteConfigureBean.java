/*
 * Holds the remote configuration as public fields with no logic. When a value is unset, int flags
 * read as 0 (which is not on), booleans as false, and strings and nested config objects as null.
 * Callers therefore need to check the nested objects before reading through them.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 远程配置 (abtest/remoteConfig.json). Flags are ints, 1 meaning on.
 */
public class RemoteConfigureBean {

    public int show_interstitial_in_for_new_user;
    public int show_h5_recommend_new;
    public String edit_redp_click_url;
    public String edit_redp_img_url;
    public int show_gdt_splash;
    public int edit_redp_show_time;
    public int show_inmobi_splash;
    public int startNewbiePic;
    public int editToolBrushTime;
    // 工具赠送引导延迟，-1 不赠送
    public int show_tool_gift_delay;
    public String qq_group;
    public BestWeekConfig bestWeekConfigV2;
    public String socialbonus_enter_1;
    public String socialbonus_enter_2;
    public MickeyMouseActivityBean mickeyConfig;
    public PromotionBean promotionConfig;
    public AdTest adTest;
    public String skinIconUrl;
    // 云端推送间隔（分钟）
    public int pushDataIntervalTime;
    // 默认色块背景 0-5
    public int defaultSelBlockBg;
    public int colorNum;
    public int downLoadDYOmTime;
    public boolean showBonusFragment;
    // 提示语，多条以 ^ 分隔
    public String tipsConfig;
    public SocialConfig communityConfigV2;
    public StoryPromotionConfig storyPromotionConfigV2;
}
