/*
 * Keeps two small settings in the default MMKV instance: a running count of social discussions and
 * whether the theme and story share button is shown.
 */
package app.util;

import com.tencent.mmkv.MMKV;

public class SettingsStore {
    //mmkv key

    private static final String ShowThemeAndStoryShareBtn = "ShowThemeAndStoryShareBtn";


    //<editor-fold desc="社交数据">
    /**
     * 社交媒体讨论次数
     */
    private final static String SocialDiscussNum="social_discuss_num";
    //</editor-fold>

    /**
     * 社交媒体讨论次数 +1 返回 后的 数量
     * @return +1 后的数量
     */
    public static int incrementSocialDiscussNum(){
        MMKV local = MMKV.defaultMMKV();
        // A missing count reads as 0, so the first call stores and returns 1.
        int num = local.decodeInt(SocialDiscussNum,0);
        num++;
        local.encode(SocialDiscussNum,num);
        return num;
    }

    public static boolean isShowThemeAndStoryShareBtn(){
        // Defaults to false until setShowThemeAndStoryShareBtn stores a value.
        return MMKV.defaultMMKV().decodeBool(ShowThemeAndStoryShareBtn,false);
    }

    public static void setShowThemeAndStoryShareBtn(boolean isShow) {
        MMKV.defaultMMKV().encode(ShowThemeAndStoryShareBtn, isShow);
    }

}
