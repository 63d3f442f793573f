/*
 * Holds story promotion settings as public fields matched by name: a floating icon and a home
 * popup, each with an enabled flag and image, plus download and story links.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 故事推广配置 (remoteConfig.json "storyPromotionConfigV2"), applied by GameConfig.applyStoryPromotion.
 */
public class StoryPromotionConfig {

    public String download_url;
    public boolean float_icon_enabled;
    public String float_icon_location;
    public String float_icon_img;
    public String home_popup_img;
    public boolean home_popup_enabled;
    public String home_popup_download_url;
    public String story_url;
}
