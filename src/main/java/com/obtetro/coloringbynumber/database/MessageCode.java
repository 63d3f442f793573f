/*
 * Declares int codes for named events and actions as constants only, with no logic; nothing here
 * links a code to the code that handles it. The values run from 1000 to 1026 and are all distinct,
 * so a receiver comparing ints can tell every code apart.
 */
package com.obtetro.coloringbynumber.database;

public class MessageCode {
    // 更新User Work数据库
    public static final int EVENT_REFRESH_USER_WORK = 1000;
    //刷新模板与用户主题
    public static final int EVENT_REFRESH_USER_WORK_THEME = 1001;

    public static final int EVENT_REFRESH_MAIN_TEMPLATE = 1002;

    // 五星好评弹窗
    public static final int EVENT_SHOW_RATEUS_WINDOW = 1003;

    public static final int EVENT_BEST_WEEK_WINDOW = 1005;

    public static final int SHOW_STORAGE_DIALOG = 1006;

    public static final int HIDE_SKIN = 1007;

    public static final int SWITCH_HOME = 1008;

    //加载米奇gif图片
    public static final int REFRESH_MICKEY_GIF = 1009;

    //米奇pop加载  再次点击去加载
    public static final int MICKEY_ENTER_POP = 1010;

    //促销界面
    public static final int PROMOTION_POP = 1011;

    /**
     * 恢复server数据
     */
    public static final int RESTORE_SERVER_DATA = 1012;

    //刷新自动加载页面同步数据列表
    public static final int REFRESH_SYNC_DATA_TIME = 1013;

    public static final int FETCH_REMOTE_DATA = 1014;

    public static final int EDIT_TO_SOCIAL = 1015;

    public static final int RESTORE_PIC_DATA = 1016;

    public static final int DOUYIN_LOGIN = 1017;

    public static final int HIDE_AGE_SEL = 1018;

    public static final int SHOW_JOIN_US_WINDOW = 1020;

    //刷新故事的封面
    public static final int REFRESH_STORY_COVER = 1021;

    //故事推荐
    public static final int PROMOTION_STORY_POP = 1022;

    //登陆之后重新加载社区图集
    public static final int RELOAD_SOCIAL_LOGIN = 1023;

    //注册之后重新加载社区图集
    public static final int RELOAD_SOCIAL_SIGN_IN = 1024;

    public static final int RELOAD_SOCIAL_JOIN_COMMENT = 1025;

    /**
     * This is the highest value in use; 1004 and 1019 are free. A new code must take an unused
     * number, because two codes sharing a value could not be told apart by a receiver.
     */
    public static final int OPEN_SETTING_POP = 1026;
}
