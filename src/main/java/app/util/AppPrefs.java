/*
 * Keeps the app's settings, counters and feature flags in one private SharedPreferences file,
 * whose name is the value of userProperty. Each setting has a public static String key, and most
 * keys have a static getter that reads with a fixed fallback and a setter that writes through an
 * editor and apply(). apply() updates the in-memory copy at once and writes to disk in the
 * background, so a read right after a write sees the new value. Some accessors take a Context;
 * others get the application from AppUtils.getApplication(). Both reach the same file through
 * getPrefs. A few helpers build keys at run time from a module name or take a key from the caller,
 * and the two best-week helpers only fill an editor that the caller owns and must apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.BestWeekConfig;

import java.util.UUID;

/**
 * All members are static and there is no instance state. The key fields that are not final can be
 * reassigned at run time, and any accessor that reads such a field would then use the new key,
 * while values stored under the old key stay in the file.
 */
public class AppPrefs {

    /**
     * This is the file name, not a key inside it. getPrefs reads this field on every call, so
     * reassigning it would send all later reads and writes to a different file.
     */
    public static String userProperty = "user_property";

    public static String isNewUser143 = "is_new_user_143";

    public static String abTest143 = "ab_test_143";

    public static String awardHintCount143 = "award_hint_count_143";

    public static String shareHintScheme143 = "share_hint_scheme_143";

    public static String shareHintObtainCount143 = "share_hint_obtain_count_143";

    public static String isNewUserFirstReward143 = "is_new_user_first_reward_143";

    public static String currentDate143 = "current_date_143";

    public static String installDate143 = "install_date_143";

    public static String lastTimeCountdown143 = "last_time_countdown_143";

    public static String hasAwardTimes143 = "has_award_times_143";

    public static String purchasedTheme = "purchased_theme";

    public static String hideLipstickTemplate = "hide_lipstick_template";

    public static String calendarDataVersion = "calendar_data_version";

    public static String newThemeJson = "new_theme_json";

    public static String calendarDayRedDot = "calendar_day_red_dot";

    public static String themeDayRedDot = "theme_day_red_dot";

    public static String userRedDot = "user_red_dot";

    public static String lastOpenDateUi = "last_open_date_ui";

    public static String appVersion = "app_version";

    public static String isFirstSession = "is_first_session";

    public static String bannerJson = "banner_json";

    public static String shareWithWechat = "share_with_wechat";

    public static String adConfig = "ad_config";

    public static String progressHintDuration = "progress_hint_duration";

    public static String rewardWindowType = "reward_window_type";

    public static String firstPaint = "first_paint";

    public static String isFirstFinish = "is_first_finish";

    public static String isNewUserWeekCard = "is_new_user_week_card";

    public static String randomIndexPurchase = "random_index_purchase";

    public static String firstPaintHintNumber = "first_paint_hint_number";

    public static String firstPaintHintType = "first_paint_hint_type";

    public static String specialUser = "special_user";

    public static String purchaseJson = "purchase_json";

    public static String userId = "user_id";

    public static String openSigmobAd = "open_sigmob_ad";

    public static String openYumiAd = "open_yumi_ad";

    /**
     * The key text, numeric suffix included, must stay exactly as written. If it changes,
     * isConfigFlag can no longer find the stored value and falls back to false.
     */
    public static String configFlag = "config_082101230509";

    public static String sanxingAdConfig = "sanxing_ad_config";

    public static String showRateUsWindow = "show_rate_us_window";

    public static String userUseTime = "user_use_time";

    public static String userValueChangeTime = "user_value_change_time";

    public static String userRecordTimeDate = "user_record_time_date";

    public static String firstPurchase = "first_purchase";

    public static String userTotalSpend = "user_total_spend";

    public static String userValue = "user_value";

    public static final String blankKey = "";

    public static String firstOpen = "first_open";

    public static String netTime = "net_time";

    public static String weekCardAbTest = "week_card_ab_test";

    public static String weeksCardGetHintDate = "weeks_card_get_hint_date";

    public static String palmistryPicShow = "palmistry_pic_show";

    public static String palmistryPicChangeTime = "palmistry_pic_change_time";

    public static String palmistryPicJson = "palmistry_pic_json";

    public static String appZone = "app_zone";

    public static String appTimeZone = "app_time_zone";

    public static String weekCardDailyCount = "week_card_daily_count";

    public static String buyWeeksCardDate = "buy_weeks_card_date";

    public static String buyWeeksCardDuration = "buy_weeks_card_duration";

    public static String hasBuyWeeksCard = "is_has_buy_weeks_card";

    public static String hasBuyOneGift = "is_has_buy_one_gift";

    public static String showSplashAd = "show_splash_ad";

    public static final String skinIconUrl = "skin_icon_url";

    public static final String skinName = "skin_name";

    /**
     * This is a skin value, not a key. getSkinName uses the same literal "normal" as its fallback
     * instead of this constant, so a change here must also be made there to keep the two in step.
     */
    public static final String defaultSkinName = "normal";

    /**
     * The value under this key is a comma-separated list that addSkinPurchase appends to.
     * setSkinPurchase replaces the whole list.
     */
    public static final String skinPurchase = "skin_purchase";

    public static final String skinJson = "skin_json";

    public static final String showToolGiftDelay = "show_tool_gift_delay";

    public static final String accessBrushToolWay = "access_brush_tool_way";

    public static final String newToolVersion = "new_tool_version";

    public static final String brushUseTime = "brush_use_time";

    public static String palmistryFaceClickUrl = "palmistry_face_click_url";

    public static String palmistryHandClickUrl = "palmistry_hand_click_url";

    public static final String deepLinkUrl = "deep_link_url";

    public static final String showInmobiAd = "show_inmobi_ad";

    public static final String showGdtSplash = "show_gdt_splash";

    public static final String editGiftShowTime = "edit_gift_show_time";

    public static final String editGiftIndex = "edit_gift_index";

    public static final String editGiftCount = "edit_gift_count";

    public static final String editGiftFixCount = "edit_gift_fix_count";

    public static final String editRedPacketUrl = "edit_red_packet_url";

    public static final String editRedPacketImgUrl = "edit_red_packet_img_url";

    public static final String editRedPacketShowTime = "edit_red_packet_show_time";

    public static final String expandClickArea = "expand_click_area";

    public static final String expandClickAreaCount = "expand_click_area_count";

    public static final String hasExpandClickArea = "has_expand_click_area";

    public static final String hideUserWorkThemeUrlEmpty = "hide_user_work_theme_url_empty";

    public static final String initLocalTemplate = "init_local_template";

    public static final String lastRefreshTemplateTime = "last_refresh_template_time";

    public static final String qqGroup = "qq_group";

    public static final String showPopReward = "show_pop_reward";

    public static final String showRecommendImg = "show_recommend_img";

    public static String doNotSayConfig = "do_not_say_config";

    public static String initTextureDataFirst = "init_texture_data_first";

    public static final String shareMaskActivity = "share_mask_activity";

    public static final String showMaskActivity = "show_mask_activity";

    public static final String socialbonusEnter1 = "socialbonus_enter_1";

    public static final String socialbonusEnter2 = "socialbonus_enter_2";

    /**
     * saveBestWeekConfig writes the best-week keys as a group and resetBestWeekFlags clears only
     * the boolean ones. bestWeekWindowFinish and bestWeekIsVote also have their own setters, and
     * saveBestWeekConfig does not write either of them.
     */
    public static final String bestWeekItem = "best_week_item";

    public static final String bestWeekWindow = "best_week_window";

    public static final String bestWeekWindowFinish = "best_week_window_finish";

    public static final String bestWeekIsVote = "best_week_is_vote";

    public static final String bestWeekFloat = "best_week_float";

    public static final String bestWeekFloatType = "best_week_float_type";

    public static final String bestWeekWindowImg = "best_week_window_img";

    public static final String bestWeekItemImg = "best_week_item_img";

    public static final String bestWeekBgTopPic = "best_week_bg_top_pic";

    public static final String bestWeekBgBottomPic = "best_week_bg_bottom_pic";

    public static final String bestWeekBgTopLottie = "best_week_bg_top_lottie";

    public static final String bestWeekFloatUrl = "best_week_float_url";

    public static final String newUser220 = "new_user_220";

    public static final String newUser220Type = "new_user_220_type";

    public static final String updateGroupType = "update_group_type";

    public static final String endUpdateGroup = "end_update_group";

    public static final String startNewbiePic = "start_newbie_pic";

    public static final String noviceTeaching = "novice_teaching";

    public static final String brushTeaching = "brush_teaching";

    public static final String showNextTeachingTip = "show_next_teaching_tip";

    public static final String showFindTeachingTip = "show_find_teaching_tip";

    public static final String showMainTeachingTip = "show_main_teaching_tip";

    public static final String showTopRewardTeachingTip = "show_top_reward_teaching_tip";

    public static final String anonymousToken = "anonymous_token";

    public static final String reference = "reference";

    public static final String firstPaintInAd = "first_paint_in_ad";

    /**
     * The deprecated accessors still read and write this key. Keep the string unchanged so that
     * values already stored remain readable.
     */
    @Deprecated
    public static final String showCommerceEntrance = "show_commerce_entrance";

    /**
     * This key and purchased only have setters in this class. To read them, call
     * getPrefs(...).getBoolean with the key and a fallback of the caller's choice.
     */
    public static final String interstitialShowing = "interstitial_showing";

    public static final String purchased = "purchased";

    /**
     * Every accessor goes through this method. Using the application context means a short-lived
     * Activity or Service context passed in is not what the returned object is built from, and
     * MODE_PRIVATE limits the file to this app. A null context throws here, which is why some
     * getters and setters below check for null first.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(userProperty, Context.MODE_PRIVATE);
    }

    /**
     * Returns false until a value is stored. The setter below writes the flag back with apply().
     */
    public static boolean isFirstPaint(Context context) {
        return getPrefs(context).getBoolean(firstPaint, false);
    }

    public static void setFirstPaint(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(firstPaint, value).apply();
    }

    public static boolean isFirstFinish(Context context) {
        return getPrefs(context).getBoolean(isFirstFinish, false);
    }

    public static void setFirstFinish(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(isFirstFinish, value).apply();
    }

    /**
     * Returns 3000 when nothing is stored. Any stored int is returned as is, including 0 or a
     * negative number, because neither the getter nor the setter checks the range.
     */
    public static int getProgressHintDuration(Context context) {
        return getPrefs(context).getInt(progressHintDuration, 3000);
    }

    public static void setProgressHintDuration(Context context, int progressHintDuration) {
        getPrefs(context).edit().putInt(AppPrefs.progressHintDuration, progressHintDuration).apply();
    }

    /**
     * The fallback is 2, so code that reads this before any write gets that value and cannot tell
     * it apart from a stored 2.
     */
    public static int getRewardWindowType(Context context) {
        return getPrefs(context).getInt(rewardWindowType, 2);
    }

    public static void setRewardWindowType(Context context, int rewardWindowType) {
        getPrefs(context).edit().putInt(AppPrefs.rewardWindowType, rewardWindowType).apply();
    }

    /**
     * Returns false until setIsNewUser143 stores a value. The setter parameter shadows the key
     * field, which is why the key is qualified with AppPrefs.
     */
    public static boolean isNewUser143(Context context) {
        return getPrefs(context).getBoolean(isNewUser143, false);
    }

    public static void setIsNewUser143(Context context, boolean isNewUser143) {
        getPrefs(context).edit().putBoolean(AppPrefs.isNewUser143, isNewUser143).apply();
    }

    /**
     * -1 is returned when nothing has been stored, so callers can use it to detect an unassigned
     * value. A stored -1 looks exactly the same.
     */
    public static int getAbTest143(Context context) {
        return getPrefs(context).getInt(abTest143, -1);
    }

    public static void setAbTest143(Context context, int abTest143) {
        getPrefs(context).edit().putInt(AppPrefs.abTest143, abTest143).apply();
    }

    /**
     * The fallback is 3 until setAwardHintCount143 stores a value.
     */
    public static int getAwardHintCount143(Context context) {
        return getPrefs(context).getInt(awardHintCount143, 3);
    }

    public static void setAwardHintCount143(Context context, int awardHintCount143) {
        getPrefs(context).edit().putInt(AppPrefs.awardHintCount143, awardHintCount143).apply();
    }

    /**
     * The fallback is 20. The setter overwrites it with whatever int it is given, without a range
     * check.
     */
    public static int getShareHintScheme143(Context context) {
        return getPrefs(context).getInt(shareHintScheme143, 20);
    }

    public static void setShareHintScheme143(Context context, int shareHintScheme143) {
        getPrefs(context).edit().putInt(AppPrefs.shareHintScheme143, shareHintScheme143).apply();
    }

    /**
     * The fallback is 1 until a value is stored.
     */
    public static int getShareHintObtainCount143(Context context) {
        return getPrefs(context).getInt(shareHintObtainCount143, 1);
    }

    public static void setShareHintObtainCount143(Context context, int shareHintObtainCount143) {
        getPrefs(context).edit().putInt(AppPrefs.shareHintObtainCount143, shareHintObtainCount143).apply();
    }

    /**
     * Unlike most flags here, this one defaults to true. It stays true until
     * setIsNewUserFirstReward143(context, false) is called.
     */
    public static boolean isNewUserFirstReward143(Context context) {
        return getPrefs(context).getBoolean(isNewUserFirstReward143, true);
    }

    public static void setIsNewUserFirstReward143(Context context, boolean isNewUserFirstReward143) {
        getPrefs(context).edit().putBoolean(AppPrefs.isNewUserFirstReward143, isNewUserFirstReward143).apply();
    }

    /**
     * Dates are kept as plain strings and the format is whatever the caller writes. An empty
     * string means nothing has been stored yet.
     */
    public static String getCurrentDate143(Context context) {
        return getPrefs(context).getString(currentDate143, "");
    }

    public static void setCurrentDate143(Context context, String currentDate143) {
        getPrefs(context).edit().putString(AppPrefs.currentDate143, currentDate143).apply();
    }

    /**
     * Uses the same string storage and empty fallback as the current date above. Nothing here
     * parses or checks the value.
     */
    public static String getInstallDate143(Context context) {
        return getPrefs(context).getString(installDate143, "");
    }

    public static void setInstallDate143(Context context, String installDate143) {
        getPrefs(context).edit().putString(AppPrefs.installDate143, installDate143).apply();
    }

    /**
     * getLong gives a primitive that is boxed on return, so the result is never null. It is 0 when
     * no value has been stored.
     */
    public static Long getLastTimeCountdown143(Context context) {
        return getPrefs(context).getLong(lastTimeCountdown143, 0L);
    }

    public static void setLastTimeCountdown143(Context context, long lastTimeCountdown143) {
        getPrefs(context).edit().putLong(AppPrefs.lastTimeCountdown143, lastTimeCountdown143).apply();
    }

    /**
     * The count starts at 0 and is only changed by the setter, which overwrites it rather than
     * incrementing it.
     */
    public static int getHasAwardTimes143(Context context) {
        return getPrefs(context).getInt(hasAwardTimes143, 0);
    }

    public static void setHasAwardTimes143(Context context, int hasAwardTimes143) {
        getPrefs(context).edit().putInt(AppPrefs.hasAwardTimes143, hasAwardTimes143).apply();
    }

    /**
     * This method takes no Context and uses AppUtils.getApplication() instead, so it depends on
     * that returning a usable application. It reads false until setInitLocalTemplate(true) is
     * called.
     */
    public static boolean isInitLocalTemplate() {
        return getPrefs(AppUtils.getApplication()).getBoolean(initLocalTemplate, false);
    }

    public static void setInitLocalTemplate(boolean initLocalTemplate) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(AppPrefs.initLocalTemplate, initLocalTemplate).apply();
    }

    /**
     * A null context returns an empty string without touching the file. That is the same value
     * returned when nothing is stored, so a caller cannot tell the two cases apart.
     */
    public static String getPurchasedTheme(Context context) {
        if (context == null){
            return "";
        }
        return getPrefs(context).getString(purchasedTheme, "");
    }

    /**
     * A null context makes the write silently do nothing, so the value may not be saved, with no
     * error.
     */
    public static void setPurchasedTheme(Context context, String purchasedTheme) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putString(AppPrefs.purchasedTheme, purchasedTheme).apply();
    }

    public static boolean isHideLipstickTemplate(Context context) {
        return getPrefs(context).getBoolean(hideLipstickTemplate, false);
    }

    public static void setHideLipstickTemplate(Context context, boolean hideLipstickTemplate) {
        getPrefs(context).edit().putBoolean(AppPrefs.hideLipstickTemplate, hideLipstickTemplate).apply();
    }

    /**
     * Returns 0 both for a null context and when no version has been stored. For example, the
     * first call after install returns 0 whatever context is passed.
     */
    public static int getCalendarDataVersion(Context context) {
        if (context == null){
            return 0;
        }
        return getPrefs(context).getInt(calendarDataVersion, 0);
    }

    /**
     * A null context skips the write. Otherwise the given version replaces the old one, even if it
     * is lower.
     */
    public static void setCalendarDataVersion(Context context, int calendarDataVersion) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putInt(AppPrefs.calendarDataVersion, calendarDataVersion).apply();
    }

    /**
     * Follows the same null-context rule as the other guarded getters: null or nothing stored
     * gives an empty string.
     */
    public static String getNewThemeJson(Context context) {
        if (context == null){
            return "";
        }
        return getPrefs(context).getString(newThemeJson, "");
    }

    public static void setNewThemeJson(Context context, String newThemeJson) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putString(AppPrefs.newThemeJson, newThemeJson).apply();
    }

    /**
     * Returns false for a null context and when nothing is stored. This matches the theme red-dot
     * getter but not the user red-dot getter.
     */
    public static boolean isCalendarDayRedDot(Context context) {
        if (context == null){
            return false;
        }
        return getPrefs(context).getBoolean(calendarDayRedDot, false);
    }

    public static void setCalendarDayRedDot(Context context, boolean calendarDayRedDot) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putBoolean(AppPrefs.calendarDayRedDot, calendarDayRedDot).apply();
    }

    public static boolean isThemeDayRedDot(Context context) {
        if (context == null){
            return false;
        }
        return getPrefs(context).getBoolean(themeDayRedDot, false);
    }

    public static void setThemeDayRedDot(Context context, boolean themeDayRedDot) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putBoolean(AppPrefs.themeDayRedDot, themeDayRedDot).apply();
    }

    /**
     * Defaults to true, unlike the calendar and theme red dots. A null context still returns
     * false, so the null case and the unset case give different results here.
     */
    public static boolean isUserRedDot(Context context) {
        if (context == null){
            return false;
        }
        return getPrefs(context).getBoolean(userRedDot, true);
    }

    public static void setUserRedDot(Context context, boolean userRedDot) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putBoolean(AppPrefs.userRedDot, userRedDot).apply();
    }

    /**
     * The guard returns an empty string on a null context, just as a missing value does.
     */
    public static String getLastOpenDateUi(Context context) {
        if (context == null){
            return "";
        }
        return getPrefs(context).getString(lastOpenDateUi,"");
    }

    public static void setLastOpenDateUi(Context context, String date) {
        if (context == null){
            return;
        }
        getPrefs(context).edit().putString(AppPrefs.lastOpenDateUi, date).apply();
    }

    /**
     * The appVersion key holds a boolean here. Reading it elsewhere with getInt or getString would
     * throw ClassCastException, because SharedPreferences does not convert between types.
     */
    public static boolean isAppVersionChanged(Context context) {
        return getPrefs(context).getBoolean(appVersion, false);
    }

    public static void setAppVersionChanged(Context context, boolean changed) {
        getPrefs(context).edit().putBoolean(appVersion, changed).apply();
    }

    /**
     * The purchase time is a long that defaults to 0, and the duration is a separate int that
     * defaults to 7. Nothing here joins the two into an end time.
     */
    public static long getBuyWeeksCardDate(Context context) {
        return getPrefs(context).getLong(buyWeeksCardDate, 0L);
    }

    public static void setBuyWeeksCardDate(Context context, long buyWeeksCardDate) {
        getPrefs(context).edit().putLong(AppPrefs.buyWeeksCardDate, buyWeeksCardDate).apply();
    }

    public static int getBuyWeeksCardDuration(Context context) {
        return getPrefs(context).getInt(buyWeeksCardDuration, 7);
    }

    public static void setBuyWeeksCardDuration(Context context, int buyWeeksCardDuration) {
        getPrefs(context).edit().putInt(AppPrefs.buyWeeksCardDuration, buyWeeksCardDuration).apply();
    }

    /**
     * Returns false until setHasBuyWeeksCard stores a value.
     */
    public static boolean hasBuyWeeksCard(Context context) {
        return getPrefs(context).getBoolean(hasBuyWeeksCard, false);
    }

    public static void setHasBuyWeeksCard(Context context, boolean hasBuyWeeksCard) {
        getPrefs(context).edit().putBoolean(AppPrefs.hasBuyWeeksCard, hasBuyWeeksCard).apply();
    }

    /**
     * This flag is independent of the weeks-card flag above, and writing one does not change the
     * other.
     */
    public static boolean hasBuyOneGift(Context context) {
        return getPrefs(context).getBoolean(hasBuyOneGift, false);
    }

    public static void setHasBuyOneGift(Context context, boolean hasBuyOneGift) {
        getPrefs(context).edit().putBoolean(AppPrefs.hasBuyOneGift, hasBuyOneGift).apply();
    }

    public static boolean isNewUserWeekCard(Context context) {
        return getPrefs(context).getBoolean(isNewUserWeekCard, false);
    }

    public static void setNewUserWeekCard(Context context, boolean isNewUserWeekCard) {
        getPrefs(context).edit().putBoolean(AppPrefs.isNewUserWeekCard, isNewUserWeekCard).apply();
    }

    /**
     * Defaults to -1. The setter is named setRandomIndex, but it writes this same
     * randomIndexPurchase key.
     */
    public static int getRandomIndexPurchase(Context context) {
        return getPrefs(context).getInt(randomIndexPurchase, -1);
    }

    public static void setRandomIndex(Context context, int randomIndex) {
        getPrefs(context).edit().putInt(AppPrefs.randomIndexPurchase, randomIndex).apply();
    }

    /**
     * The hint count defaults to 3 and the hint type to -1. They are stored under separate keys
     * and set independently.
     */
    public static int getFirstPaintHintNumber(Context context) {
        return getPrefs(context).getInt(firstPaintHintNumber, 3);
    }

    public static void setFirstPaintHintNumber(Context context, int firstPaintHintNumber) {
        getPrefs(context).edit().putInt(AppPrefs.firstPaintHintNumber, firstPaintHintNumber).apply();
    }

    public static int getFirstPaintHintType(Context context) {
        return getPrefs(context).getInt(firstPaintHintType, -1);
    }

    public static void setFirstPaintHintType(Context context, int firstPaintHintType) {
        getPrefs(context).edit().putInt(AppPrefs.firstPaintHintType, firstPaintHintType).apply();
    }

    /**
     * Returns false until setSpecialUser stores a value.
     */
    public static boolean isSpecialUser(Context context) {
        return getPrefs(context).getBoolean(specialUser, false);
    }

    public static void setSpecialUser(Context context, boolean specialUser) {
        getPrefs(context).edit().putBoolean(AppPrefs.specialUser, specialUser).apply();
    }

    /**
     * Stored as an opaque string. Parsing, and any handling of the empty fallback, is left to the
     * caller.
     */
    public static String getPurchaseJson(Context context) {
        return getPrefs(context).getString(purchaseJson, "");
    }

    public static void setPurchaseJson(Context context, String purchaseJson) {
        getPrefs(context).edit().putString(AppPrefs.purchaseJson, purchaseJson).apply();
    }

    public static boolean isShowSplashAd(Context context) {
        return getPrefs(context).getBoolean(showSplashAd, false);
    }

    public static void setShowSplashAd(Context context, boolean showSplashAd) {
        getPrefs(context).edit().putBoolean(AppPrefs.showSplashAd, showSplashAd).apply();
    }

    /**
     * Defaults to true, so the first read on a fresh install returns true until
     * setFirstSession(context, false) is written.
     */
    public static boolean isFirstSession(Context context) {
        return getPrefs(context).getBoolean(isFirstSession, true);
    }

    public static void setFirstSession(Context context, boolean isFirstSession) {
        getPrefs(context).edit().putBoolean(AppPrefs.isFirstSession, isFirstSession).apply();
    }
    /**
     * The banner data is an opaque string with an empty fallback. The setter replaces it whole.
     */
    public static String getBannerJson(Context context) {
        return getPrefs(context).getString(bannerJson, "");
    }

    public static void setBannerJson(Context context, String bannerJson) {
        getPrefs(context).edit().putString(AppPrefs.bannerJson, bannerJson).apply();
    }
    /**
     * This long timestamp defaults to 0 when nothing has been recorded.
     */
    public static long getUserRecordTimeDate(Context context) {
        return getPrefs(context).getLong(userRecordTimeDate, 0L);
    }
    public static void setUserRecordTimeDate(Context context, long userRecordTimeDate) {
        getPrefs(context).edit().putLong(AppPrefs.userRecordTimeDate, userRecordTimeDate).apply();
    }

    /**
     * The fallback is 15 × 60 × 1000 = 900000. This class has no setter for this key, so the
     * fallback is returned until another writer stores a long under it.
     */
    public static long getUserValueChangeTime(Context context) {
        return getPrefs(context).getLong(userValueChangeTime, 15 * 60 * 1000L);
    }

    /**
     * The accumulated value defaults to 0. The setter stores the total it is given and does no
     * adding itself.
     */
    public static long getUserUseTime(Context context) {
        return getPrefs(context).getLong(userUseTime, 0L);
    }

    public static void setUserUseTime(Context context, long userUseTime) {
        getPrefs(context).edit().putLong(AppPrefs.userUseTime, userUseTime).apply();
    }
    public static boolean isShowRateUsWindow(Context context) {
        return getPrefs(context).getBoolean(showRateUsWindow, false);
    }

    public static void setShowRateUsWindow(Context context, boolean showRateUsWindow) {
        getPrefs(context).edit().putBoolean(AppPrefs.showRateUsWindow, showRateUsWindow).apply();
    }
    public static boolean isSanxingAdConfig(Context context) {
        return getPrefs(context).getBoolean(sanxingAdConfig, false);
    }

    public static void setSanxingAdConfig(Context context, boolean sanxingAdConfig) {
        getPrefs(context).edit().putBoolean(AppPrefs.sanxingAdConfig, sanxingAdConfig).apply();
    }

    /**
     * Defaults to false. The value is read under configFlag, whose key string has to stay exactly
     * as written.
     */
    public static boolean isConfigFlag(Context context) {
        return getPrefs(context).getBoolean(configFlag, false);
    }

    /**
     * Whatever boolean is passed is written under the configFlag key, whatever the parameter's
     * name.
     */
    public static void setConfigFlag(Context context, boolean showRateUsWindow) {
        getPrefs(context).edit().putBoolean(AppPrefs.configFlag, showRateUsWindow).apply();
    }

    /**
     * The deprecated accessors still read and write their key and default to false.
     */
    @Deprecated
    public static boolean isOpenYumiAd(Context context) {
        return getPrefs(context).getBoolean(openYumiAd, false);
    }

    @Deprecated
    public static void setOpenYumiAd(Context context, boolean openYumiAd) {
        getPrefs(context).edit().putBoolean(AppPrefs.openYumiAd, openYumiAd).apply();
    }

    /**
     * Defaults to true, unlike the other ad flags in this class.
     */
    public static boolean isOpenSigmobAd(Context context) {
        return getPrefs(context).getBoolean(openSigmobAd, true);
    }

    public static void setOpenSigmobAd(Context context, boolean openSigmobAd) {
        getPrefs(context).edit().putBoolean(AppPrefs.openSigmobAd, openSigmobAd).apply();
    }

    /**
     * When no id is stored, a new random UUID is built on each call as the fallback and is not
     * written back. Two calls before setUserId can therefore return different values.
     */
    public static String getUserId(Context context) {
        return getPrefs(context).getString(userId, UUID.randomUUID().toString());
    }

    /**
     * Stores the given id. Once it is stored, getUserId returns this value instead of a new random
     * fallback.
     */
    public static void setUserId(Context context, String value) {
        getPrefs(context)
                .edit()
                .putString(userId, value).apply();
    }
    /**
     * Defaults to 0. The setter overwrites it with the given int.
     */
    public static int getUserValue(Context context) {
        return getPrefs(context).getInt(userValue, 0);
    }

    public static void setUserValue(Context context, int userValue) {
        getPrefs(context).edit().putInt(AppPrefs.userValue, userValue).apply();
    }

    /**
     * Defaults to 0. The setter stores the given int as the new total, with no adding in this
     * class.
     */
    public static int getUserTotalSpend(Context context) {
        return getPrefs(context).getInt(userTotalSpend, 0);
    }

    public static void setUserTotalSpend(Context context, int value) {
        getPrefs(context).edit()
                .putInt(userTotalSpend, value).apply();
    }

    /**
     * Defaults to true until setFirstPurchase(context, false) is stored.
     */
    public static boolean isFirstPurchase(Context context) {
        return getPrefs(context).getBoolean(firstPurchase, true);
    }

    public static void setFirstPurchase(Context context, boolean value) {
        getPrefs(context).edit()
                .putBoolean(firstPurchase, value).apply();
    }

    /**
     * The stored long defaults to 0, so a 0 here means no value has been saved.
     */
    public static long getNetTime(Context context) {
        return getPrefs(context).getLong(netTime, 0L);
    }

    public static void setNetTime(Context context, long netTime) {
        getPrefs(context).edit().putLong(AppPrefs.netTime, netTime).apply();
    }

    /**
     * Returns -1 when no group is stored, like the other test-group getters.
     */
    public static int getWeekCardAbTest(Context context) {
        return getPrefs(context).getInt(weekCardAbTest, -1);
    }

    public static void setWeekCardAbTest(Context context, int value) {
        getPrefs(context).edit()
                .putInt(weekCardAbTest, value).apply();
    }

    /**
     * Another date kept as a string, with an empty fallback.
     */
    public static String getWeeksCardGetHintDate(Context context) {
        return getPrefs(context).getString(weeksCardGetHintDate, "");
    }

    public static void setWeeksCardGetHintDate(Context context, String weeksCardGetHintDate) {
        getPrefs(context).edit().putString(AppPrefs.weeksCardGetHintDate, weeksCardGetHintDate).apply();
    }

    /**
     * The show flag defaults to false and the change interval defaults to 30. Each is read and
     * written on its own.
     */
    public static boolean isPalmistryPicShow(Context context) {
        return getPrefs(context).getBoolean(palmistryPicShow, false);
    }

    public static void setPalmistryPicShow(Context context, boolean palmistryPicShow) {
        getPrefs(context).edit().putBoolean(AppPrefs.palmistryPicShow, palmistryPicShow).apply();
    }

    public static int getPalmistryPicChangeTime(Context context) {
        return getPrefs(context).getInt(palmistryPicChangeTime, 30);
    }

    public static void setPalmistryPicChangeTime(Context context, int palmistryPicChangeTime) {
        getPrefs(context).edit().putInt(AppPrefs.palmistryPicChangeTime, palmistryPicChangeTime).apply();
    }

    /**
     * Opaque string with an empty fallback. The setter replaces the whole value.
     */
    public static String getPalmistryPicJson(Context context) {
        return getPrefs(context).getString(palmistryPicJson, "");
    }

    public static void setPalmistryPicJson(Context context, String palmistryPicJson) {
        getPrefs(context).edit().putString(AppPrefs.palmistryPicJson, palmistryPicJson).apply();
    }

    /**
     * The zone and time zone are two independent strings. Both fall back to an empty string.
     */
    public static String getAppZone(Context context) {
        return getPrefs(context).getString(appZone,"");
    }

    public static void setAppZone(Context context, String appZone) {
        getPrefs(context).edit().putString(AppPrefs.appZone, appZone).apply();
    }

    public static String getAppTimeZone(Context context) {
        return getPrefs(context).getString(appTimeZone,"");
    }

    public static void setAppTimeZone(Context context, String appTimeZone) {
        getPrefs(context).edit().putString(AppPrefs.appTimeZone, appTimeZone).apply();
    }

    /**
     * Defaults to 20 until setWeekCardDailyCount stores another value.
     */
    public static int getWeekCardDailyCount(Context context) {
        return getPrefs(context).getInt(weekCardDailyCount, 20);
    }

    public static void setWeekCardDailyCount(Context context, int weekCardDailyCount) {
        getPrefs(context).edit().putInt(AppPrefs.weekCardDailyCount, weekCardDailyCount).apply();
    }

    /**
     * Defaults to false, unlike isFirstSession, which defaults to true.
     */
    public static boolean isFirstOpen(Context context) {
        return getPrefs(context).getBoolean(firstOpen, false);
    }

    public static void setFirstOpen(Context context, boolean firstOpen) {
        getPrefs(context).edit().putBoolean(AppPrefs.firstOpen, firstOpen).apply();
    }

    /**
     * The configuration is stored as an opaque string. Parsing, and what to do with the empty
     * fallback, is up to the caller.
     */
    public static String getAdConfig(Context context) {
        return getPrefs(context).getString(adConfig, "");
    }

    public static void setAdConfig(Context context, String adConfig) {
        getPrefs(context).edit().putString(AppPrefs.adConfig, adConfig).apply();
    }

    /**
     * Returns false until the setter below stores a value.
     */
    public static boolean isShareWithWechat(Context context) {
        return getPrefs(context).getBoolean(shareWithWechat, false);
    }

    public static void setShareWithWechat(Context context, boolean shareWithWechat) {
        getPrefs(context).edit().putBoolean(AppPrefs.shareWithWechat, shareWithWechat).apply();
    }

    public static boolean isBlankPreference(Context context) {
        return getPrefs(context).getBoolean(blankKey, false);
    }

    public static void setBlankPreference(Context context, boolean blankPreference) {
        getPrefs(context).edit().putBoolean(blankKey, blankPreference).apply();
    }

    /**
     * The key comes from the caller and shares the file with every named key. For example,
     * getIntForKey(progressHintDuration) returns the stored value, or 0 rather than 3000 when
     * nothing is stored. A key that holds a non-int value throws ClassCastException.
     */
    public static int getIntForKey(String key) {
        return getPrefs(AppUtils.getApplication()).getInt(key, 0);
    }

    /**
     * Writes any int under any caller key, so it can overwrite a named setting that has the same
     * key string.
     */
    public static void setIntForKey(String key, int value) {
        getPrefs(AppUtils.getApplication()).edit().putInt(key, value).apply();
    }

    /**
     * The key is the module name followed by "zip" with no separator. For example, module "forest"
     * gives key "forestzip", and the version is 0 until it is set.
     */
    public static int getModuleZipVersion(String module) {
        return getPrefs(AppUtils.getApplication()).getInt(module+"zip", 0);
    }

    /**
     * Writes under the same derived key that getModuleZipVersion reads, so both must receive the
     * same module string.
     */
    public static void setModuleZipVersion(String module, int version) {
        getPrefs(AppUtils.getApplication()).edit().putInt(module+"zip", version).apply();
    }

    /**
     * The key is module + "intro". It defaults to true, so an intro counts as pending until
     * setModuleIntro(module, false) is stored.
     */
    public static boolean isModuleIntro(String module) {
        return getPrefs(AppUtils.getApplication()).getBoolean(module+"intro", true);
    }

    public static void setModuleIntro(String module, boolean finish) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(module+"intro", finish).apply();
    }

    /**
     * The key is module + "finish" and it defaults to false. The three module suffixes keep the
     * zip, intro and finish values for one module under separate keys.
     */
    public static boolean isModuleFinished(String module) {
        return getPrefs(AppUtils.getApplication()).getBoolean(module+"finish", false);
    }

    public static void setModuleFinished(String module, boolean finish) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(module+"finish", finish).apply();
    }

    /**
     * These methods take no Context and use the application from AppUtils. The icon address
     * defaults to an empty string.
     */
    public static String getSkinIconUrl() {
        return getPrefs(AppUtils.getApplication()).getString(skinIconUrl,"");
    }

    public static void setSkinIconUrl(String skinIconUrl) {
        getPrefs(AppUtils.getApplication()).edit().putString(AppPrefs.skinIconUrl, skinIconUrl).apply();
    }

    /**
     * Falls back to "normal" when nothing is stored, which is the same text as defaultSkinName.
     */
    public static String getSkinName() {
        return getPrefs(AppUtils.getApplication()).getString(skinName,"normal");
    }

    public static void setSkinName(String skinName) {
        getPrefs(AppUtils.getApplication()).edit().putString(AppPrefs.skinName, skinName).apply();
    }

    /**
     * Returns the raw comma-separated list, or an empty string when nothing has been bought.
     */
    public static String getSkinPurchase() {
        return getPrefs(AppUtils.getApplication()).getString(skinPurchase,"");
    }

    public static void setSkinPurchase(String skinPurchase) {
        getPrefs(AppUtils.getApplication()).edit().putString(AppPrefs.skinPurchase, skinPurchase).apply();
    }

    /**
     * Reads the current list, adds a comma only if the list is not empty, then appends. For
     * example, "" plus "red" gives "red", and then "red" plus "blue" gives "red,blue". There is no
     * duplicate check, and the read and write are separate steps, so calls must not overlap across
     * threads.
     */
    public static void addSkinPurchase(String skinPurchase) {
        StringBuilder sb = new StringBuilder(getSkinPurchase());
        if (!TextUtils.isEmpty(sb)) {
            sb.append(",");
        }
        sb.append(skinPurchase);
        getPrefs(AppUtils.getApplication()).edit().putString(AppPrefs.skinPurchase, sb.toString()).apply();
    }

    /**
     * Opaque string with an empty fallback. The setter below replaces it whole.
     */
    public static String getSkinJson() {
        return getPrefs(AppUtils.getApplication()).getString(skinJson,"");
    }

    public static void setSkinJson(String skinJson) {
        getPrefs(AppUtils.getApplication()).edit().putString(AppPrefs.skinJson, skinJson).apply();
    }

    /**
     * Defaults to 1. This class has no setter for this key.
     */
    public static int getShowToolGiftDelay() {
        return getPrefs(AppUtils.getApplication()).getInt(showToolGiftDelay,1);
    }

    /**
     * Defaults to 0 until setAccessBrushToolWay stores a value.
     */
    public static int getAccessBrushToolWay() {
        return getPrefs(AppUtils.getApplication()).getInt(accessBrushToolWay,0);
    }

    public static void setAccessBrushToolWay(int accessBrushToolWay) {
        getPrefs(AppUtils.getApplication()).edit().putInt(AppPrefs.accessBrushToolWay, accessBrushToolWay).apply();
    }

    /**
     * Defaults to false until setNewToolVersion stores a value.
     */
    public static boolean isNewToolVersion() {
        return getPrefs(AppUtils.getApplication()).getBoolean(newToolVersion,false);
    }

    public static void setNewToolVersion(boolean newToolVersion) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(AppPrefs.newToolVersion, newToolVersion).apply();
    }

    /**
     * Defaults to 15. The setter overwrites it without a range check.
     */
    public static int getBrushUseTime() {
        return getPrefs(AppUtils.getApplication()).getInt(brushUseTime,15);
    }

    public static void setBrushUseTime(int brushUseTime) {
        getPrefs(AppUtils.getApplication()).edit().putInt(AppPrefs.brushUseTime, brushUseTime).apply();
    }

    /**
     * The face and hand addresses are stored separately, and both fall back to an empty string.
     */
    public static String getPalmistryFaceClickUrl(Context context) {
        return getPrefs(context).getString(palmistryFaceClickUrl, "");
    }

    public static void setPalmistryFaceClickUrl(Context context, String palmistryFaceClickUrl) {
        getPrefs(context).edit().putString(AppPrefs.palmistryFaceClickUrl, palmistryFaceClickUrl).apply();
    }

    public static String getPalmistryHandClickUrl(Context context) {
        return getPrefs(context).getString(palmistryHandClickUrl, "");
    }

    public static void setPalmistryHandClickUrl(Context context, String palmistryHandClickUrl) {
        getPrefs(context).edit().putString(AppPrefs.palmistryHandClickUrl, palmistryHandClickUrl).apply();
    }

    /**
     * The stored value is a string with an empty fallback. Nothing here checks that it is a
     * well-formed address.
     */
    public static String getDeepLinkUrl(Context context) {
        return getPrefs(context).getString(deepLinkUrl, "");
    }

    public static void setDeepLinkUrl(Context context, String value) {
        getPrefs(context).edit().putString(deepLinkUrl, value).apply();
    }

    /**
     * Returns false until the setter below stores a value.
     */
    public static boolean isShowInmobiAd(Context context) {
        return getPrefs(context).getBoolean(showInmobiAd, false);
    }

    public static void setShowInmobiAd(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(showInmobiAd, value).apply();
    }

    /**
     * This class has no setter for this key, so it reads false until the key is written through
     * getPrefs.
     */
    public static boolean isShowGdtSplash(Context context) {
        return getPrefs(context).getBoolean(showGdtSplash, false);
    }

    /**
     * The four gift getters fall back to 20, 1, 3 and 1, and saveEditGiftConfig writes all four at
     * once.
     */
    public static int getEditGiftShowTime(Context context) {
        return getPrefs(context).getInt(editGiftShowTime, 20);
    }

    public static int getEditGiftIndex(Context context) {
        return getPrefs(context).getInt(editGiftIndex, 1);
    }

    public static int getEditGiftCount(Context context) {
        return getPrefs(context).getInt(editGiftCount, 3);
    }

    public static int getEditGiftFixCount(Context context) {
        return getPrefs(context).getInt(editGiftFixCount, 1);
    }

    /**
     * All four values go into one editor and one apply(), so they reach memory together. The
     * parameters come in the order fixCount, showTime, index, count, which differs from the order
     * of the puts, so check the order at each call.
     */
    public static void saveEditGiftConfig(Context context, int fixCount , int showTime , int index , int count) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(editGiftShowTime, showTime);
        editor.putInt(editGiftIndex, index);
        editor.putInt(editGiftCount, count);
        editor.putInt(editGiftFixCount, fixCount);
        editor.apply();
    }

    /**
     * The red-packet values have only getters in this class. The two addresses fall back to an
     * empty string and the show time falls back to 120.
     */
    public static String getEditRedPacketUrl(Context context) {
        return getPrefs(context).getString(editRedPacketUrl, "");
    }

    public static String getEditRedPacketImgUrl(Context context) {
        return getPrefs(context).getString(editRedPacketImgUrl, "");
    }

    public static int getEditRedPacketShowTime(Context context) {
        return getPrefs(context).getInt(editRedPacketShowTime, 120);
    }

    /**
     * The area defaults to 1 and the count defaults to -1. Each is stored under its own key.
     */
    public static int getExpandClickArea(Context context) {
        return getPrefs(context).getInt(expandClickArea, 1);
    }

    public static void setExpandClickArea(Context context, int expandArea) {
        getPrefs(context).edit().putInt(expandClickArea, expandArea).apply();
    }

    public static int getExpandClickAreaCount(Context context) {
        return getPrefs(context).getInt(expandClickAreaCount, -1);
    }

    public static void setExpandClickAreaCount(Context context, int expandAreaCount) {
        getPrefs(context).edit().putInt(expandClickAreaCount, expandAreaCount).apply();
    }

    /**
     * Defaults to false until setHasExpandClickArea stores a value.
     */
    public static boolean hasExpandClickArea(Context context) {
        return getPrefs(context).getBoolean(hasExpandClickArea, false);
    }

    public static void setHasExpandClickArea(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(hasExpandClickArea, value).apply();
    }

    /**
     * This method takes no Context and uses the application from AppUtils. It defaults to false.
     */
    public static boolean isHideUserWorkThemeUrlEmpty() {
        return getPrefs(AppUtils.getApplication()).getBoolean(hideUserWorkThemeUrlEmpty, false);
    }

    public static void setHideUserWorkThemeUrlEmpty(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(hideUserWorkThemeUrlEmpty, value).apply();
    }

    /**
     * Falls back to a fixed built-in string when nothing is stored. This class has no setter for
     * this key.
     */
    public static String getQqGroup() {
        return getPrefs(AppUtils.getApplication()).getString(qqGroup, "qU0QQ9-atyAbNvT-oB3LMWJsEr1grhNp");
    }

    /**
     * Returns -1 when nothing has been stored.
     */
    public static int getShowPopReward(Context context) {
        return getPrefs(context).getInt(showPopReward, -1);
    }

    public static void setShowPopReward(Context context, int value) {
        getPrefs(context).edit().putInt(showPopReward, value).apply();
    }

    /**
     * This class has no setter for this key, so it reads false until the key is written elsewhere
     * through the same file.
     */
    public static boolean isShowRecommendImg(Context context) {
        return getPrefs(context).getBoolean(showRecommendImg, false);
    }

    /**
     * Defaults to false until setDoNotSayConfig stores a value.
     */
    public static boolean isDoNotSayConfig(Context context) {
        return getPrefs(context).getBoolean(doNotSayConfig, false);
    }

    public static void setDoNotSayConfig(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(doNotSayConfig, value).apply();
    }

    /**
     * Defaults to true, so the first read on a fresh install returns true until false is stored.
     */
    public static boolean isInitTextureDataFirst(Context context) {
        return getPrefs(context).getBoolean(initTextureDataFirst, true);
    }

    public static void setInitTextureDataFirst(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(initTextureDataFirst, value).apply();
    }

    /**
     * This setter and the getter below use the application context, and the getter falls back to
     * 1.
     */
    public static void setShareMaskActivity(int value) {
        getPrefs(AppUtils.getApplication()).edit().putInt(shareMaskActivity, value).apply();
    }

    public static int getShareMaskActivity() {
        return getPrefs(AppUtils.getApplication()).getInt(shareMaskActivity, 1);
    }

    /**
     * Defaults to false until setShowMaskActivity stores a value.
     */
    public static boolean isShowMaskActivity() {
        return getPrefs(AppUtils.getApplication()).getBoolean(showMaskActivity, false);
    }

    public static void setShowMaskActivity(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(showMaskActivity, value).apply();
    }

    /**
     * Both entry getters fall back to a built-in address when nothing is stored, and this class
     * has no setter for either key.
     */
    public static String getSocialbonusEnter1() {
        return getPrefs(AppUtils.getApplication()).getString(socialbonusEnter1, "https://video.example/enter1/");
    }

    public static String getSocialbonusEnter2() {
        return getPrefs(AppUtils.getApplication()).getString(socialbonusEnter2, "https://video.example/enter2/");
    }

    /**
     * saveBestWeekConfig writes this flag, resetBestWeekFlags clears it, and it defaults to false.
     */
    public static boolean isBestWeekItem() {
        return getPrefs(AppUtils.getApplication()).getBoolean(bestWeekItem, false);
    }

    public static boolean isBestWeekWindow() {
        return getPrefs(AppUtils.getApplication()).getBoolean(bestWeekWindow, false);
    }

    /**
     * Only this key's own setter changes it. saveBestWeekConfig and resetBestWeekFlags leave it as
     * it is.
     */
    public static boolean isBestWeekWindowFinish() {
        return getPrefs(AppUtils.getApplication()).getBoolean(bestWeekWindowFinish, false);
    }

    public static void setBestWeekWindowFinish(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(bestWeekWindowFinish, value).apply();
    }

    /**
     * resetBestWeekFlags sets this to false, and saveBestWeekConfig does not change it.
     */
    public static boolean isBestWeekIsVote() {
        return getPrefs(AppUtils.getApplication()).getBoolean(bestWeekIsVote, false);
    }

    public static void setBestWeekIsVote(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(bestWeekIsVote, value).apply();
    }

    /**
     * Written by saveBestWeekConfig and cleared by resetBestWeekFlags. It defaults to false.
     */
    public static boolean isBestWeekFloat() {
        return getPrefs(AppUtils.getApplication()).getBoolean(bestWeekFloat, false);
    }

    /**
     * Fills the caller's editor but never applies or commits it, so nothing is stored until the
     * caller does that. String fields from the config are put as they are, and a null string is
     * stored as a removal, so later reads fall back to their defaults. bestWeekIsVote and
     * bestWeekWindowFinish are left untouched.
     */
    public static void saveBestWeekConfig(BestWeekConfig config, SharedPreferences.Editor editor) {
        editor.putBoolean(bestWeekItem,config.best_week_item)
                .putBoolean(bestWeekFloat,config.best_week_float)
                .putString(bestWeekFloatUrl,config.best_week_float_url)
                .putString(bestWeekFloatType,config.best_week_float_type)
                .putBoolean(bestWeekWindow,config.best_week_window)
                .putString(bestWeekWindowImg,config.best_week_window_img)
                .putString(bestWeekItemImg,config.best_week_item_img)
                .putString(bestWeekBgTopPic,config.best_week_bg_top_pic)
                .putString(bestWeekBgBottomPic,config.best_week_bg_bottom_pic)
                .putString(bestWeekBgTopLottie,config.best_week_bg_top_lottie);
    }

    /**
     * Only the four boolean flags are reset, and the image and address keys keep their values. If
     * both helpers fill the same editor, the later put wins: reset then save leaves the config's
     * values for item, float and window, with the vote flag still false.
     */
    public static void resetBestWeekFlags(SharedPreferences.Editor editor) {
        editor.putBoolean(bestWeekItem,false)
                .putBoolean(bestWeekFloat,false)
                .putBoolean(bestWeekWindow,false)
                .putBoolean(bestWeekIsVote,false);
    }

    /**
     * Falls back to "lottie" when saveBestWeekConfig has not stored a type.
     */
    public static String getBestWeekFloatType() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekFloatType, "lottie");
    }

    /**
     * Each of the image and animation getters falls back to its own built-in address until
     * saveBestWeekConfig stores one.
     */
    public static String getBestWeekWindowImg() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekWindowImg, "http://cdn.example/paintbynumber/activity/bestpic_windows.png");
    }

    public static String getBestWeekItemImg() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekItemImg, "http://cdn.example/paintbynumber/activity/bestpic_page.png");
    }

    public static String getBestWeekBgTopPic() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekBgTopPic, "http://cdn.example/paintbynumber/activity/bestpic_page_bg.png");
    }

    public static String getBestWeekBgBottomPic() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekBgBottomPic, "http://cdn.example/paintbynumber/activity/bestpic_note.png");
    }

    public static String getBestWeekBgTopLottie() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekBgTopLottie, "http://cdn.example/paintbynumber/activity/top_play.json");
    }

    /**
     * Unlike the other best-week address getters, this one falls back to an empty string.
     */
    public static String getBestWeekFloatUrl() {
        return getPrefs(AppUtils.getApplication()).getString(bestWeekFloatUrl, "");
    }

    /**
     * Defaults to false until set. The type getter below returns -1 when nothing is stored.
     */
    public static void setNewUser220(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(newUser220, value).apply();
    }

    public static boolean isNewUser220() {
        return getPrefs(AppUtils.getApplication()).getBoolean(newUser220, false);
    }

    public static void setNewUser220Type(int value) {
        getPrefs(AppUtils.getApplication()).edit().putInt(newUser220Type, value).apply();
    }

    public static int getNewUser220Type() {
        return getPrefs(AppUtils.getApplication()).getInt(newUser220Type, -1);
    }

    /**
     * The group type defaults to -1, while the end value below defaults to 1.
     */
    public static void setUpdateGroupType(int value) {
        getPrefs(AppUtils.getApplication()).edit().putInt(updateGroupType, value).apply();
    }

    public static int  getUpdateGroupType() {
        return getPrefs(AppUtils.getApplication()).getInt(updateGroupType, -1);
    }

    public static void setEndUpdateGroup(int value) {
        getPrefs(AppUtils.getApplication()).edit().putInt(endUpdateGroup, value).apply();
    }

    public static int  getEndUpdateGroup() {
        return getPrefs(AppUtils.getApplication()).getInt(endUpdateGroup, 1);
    }

    /**
     * This class has no setter for this key, so it reads false until the key is written elsewhere.
     */
    public static boolean isStartNewbiePic() {
        return getPrefs(AppUtils.getApplication()).getBoolean(startNewbiePic, false);
    }

    /**
     * Each teaching flag below is stored under its own key, defaults to false and is set on its
     * own.
     */
    public static boolean isNoviceTeaching() {
        return getPrefs(AppUtils.getApplication()).getBoolean(noviceTeaching, false);
    }

    public static void setNoviceTeaching(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(noviceTeaching, value).apply();
    }

    public static boolean isBrushTeaching() {
        return getPrefs(AppUtils.getApplication()).getBoolean(brushTeaching, false);
    }

    public static void setBrushTeaching(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(brushTeaching, value).apply();
    }

    public static boolean isShowNextTeachingTip() {
        return getPrefs(AppUtils.getApplication()).getBoolean(showNextTeachingTip, false);
    }

    public static void setShowNextTeachingTip(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(showNextTeachingTip, value).apply();
    }

    public static boolean isShowFindTeachingTip() {
        return getPrefs(AppUtils.getApplication()).getBoolean(showFindTeachingTip, false);
    }

    public static void setShowFindTeachingTip(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(showFindTeachingTip, value).apply();
    }

    public static boolean isShowMainTeachingTip() {
        return getPrefs(AppUtils.getApplication()).getBoolean(showMainTeachingTip, false);
    }

    public static void setShowMainTeachingTip(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(showMainTeachingTip, value).apply();
    }

    public static boolean isShowTopRewardTeachingTip() {
        return getPrefs(AppUtils.getApplication()).getBoolean(showTopRewardTeachingTip, false);
    }

    public static void setShowTopRewardTeachingTip(boolean value) {
        getPrefs(AppUtils.getApplication()).edit().putBoolean(showTopRewardTeachingTip, value).apply();
    }

    /**
     * The token is stored as plain text in the app's private file, and it reads as an empty string
     * until it is set.
     */
    public static String getAnonymousToken() {
        return getPrefs(AppUtils.getApplication()).getString(anonymousToken, "");
    }

    public static void setAnonymousToken(String value) {
        getPrefs(AppUtils.getApplication()).edit().putString(anonymousToken, value).apply();
    }

    /**
     * The time is kept as a string, and parsing it is up to the caller.
     */
    public static String getLastRefreshTemplateTime() {
        return getPrefs(AppUtils.getApplication()).getString(lastRefreshTemplateTime, "");
    }

    public static void setLastRefreshTemplateTime(String value) {
        getPrefs(AppUtils.getApplication()).edit().putString(lastRefreshTemplateTime, value).apply();
    }

    /**
     * Stores the value as it is given. getReference returns an empty string until a value is
     * stored.
     */
    public static void setReference(String value) {
        getPrefs(AppUtils.getApplication()).edit().putString(reference, value).apply();
    }

    public static String getReference() {
        return getPrefs(AppUtils.getApplication()).getString(reference, "");
    }

    /**
     * Defaults to true until setFirstPaintInAd(context, false) is stored.
     */
    public static boolean isFirstPaintInAd(Context context) {
        return getPrefs(context).getBoolean(firstPaintInAd, true);
    }

    public static void setFirstPaintInAd(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(firstPaintInAd, value).apply();
    }

    /**
     * The deprecated accessors still work on the same key, and the getter defaults to 0.
     */
    @Deprecated
    public static int getShowCommerceEntrance(Context context) {
        return getPrefs(context).getInt(showCommerceEntrance, 0);
    }

    @Deprecated
    public static void setShowCommerceEntrance(Context context, int value) {
        getPrefs(context).edit().putInt(showCommerceEntrance, value).apply();
    }

    /**
     * Whether an interstitial ad is on screen; cleared when it closes.
     */
    public static void setInterstitialShowing(Context context, boolean value) {
        // The flag is written to the file, so it outlives the process and stays true until a later
        // call passes false.
        getPrefs(context).edit().putBoolean(interstitialShowing, value).apply();
    }

    /**
     * Set once a purchase has gone through.
     */
    public static void setPurchased(Context context, boolean value) {
        // This class has no getter for this key, so readers call
        // getPrefs(context).getBoolean(purchased, ...) and choose their own fallback.
        getPrefs(context).edit().putBoolean(purchased, value).apply();
    }

}
