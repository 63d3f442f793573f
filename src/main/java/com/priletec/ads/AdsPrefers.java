/*
 * Keeps ad state in one private SharedPreferences file: ad unit IDs set by callers, lifetime and
 * per-day impression counters, and timestamps behind a first-day check and a next-day retention
 * check. Every accessor goes through getSharedPreferences, so all of them share the file named by
 * USER_PROPERTY_FILE. Daily counters go back to zero only through refreshDate, which compares
 * today's "yyyy-MM-dd" string with the stored AD_LAST_DATE. Timestamps are stored as "yyyy-MM-dd
 * HH:mm:ss" text and compared at day level. Thread-local formatters are used because one
 * SimpleDateFormat instance must not be shared across threads.
 */
package com.priletec.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdsPrefers {

    /**
     * Not final, so reassigning it before later calls sends every read and write in this class to
     * a different preferences file.
     */
    public static String USER_PROPERTY_FILE = "KKADS_User_property";
    public static final String AD_IM = "AD_IM";
    public static final String AD_BANNER_ID = "AD_BANNER_ID";
    public static final String AD_INTERSTITIAL_ID = "AD_INTERSTITIAL_ID";
    public static final String AD_REWARD_ID = "AD_REWARD_ID";
    public static final String RT_AD_IMPRESSION_COUNT = "RT_AD_IMPRESSION_COUNT";
    public static final String AD_FORMAT = "ad_format";
    public static final String FIRST_AD_IMPRESSION_TIME = "FIRST_AD_IMPRESSION_TIME";
    public static final String RT_AD_IMPRESSION_TIME = "RT_AD_IMPRESSION_TIME";

    public static final String AD_TYPE = "ad_type";
    public static final String AD_CURRENCY = "ad_currency";
    public static final String AD_REVENUE = "ad_revenue";
    public static final String AD_COUNTRY = "ad_country";
    public static final String AD_NETWORK = "ad_network";
    public static final String AD_NETWORK_ID = "ad_network_id";
    public static final String AD_IDFA = "ad_idfa";
    public static final String AD_ITEM_NAME = "ad_item_name";
    public static final String AD_USER_SOURCE = "ad_user_source";
    public static final String AD_PLACEMENT_NAME = "ad_placement";
    public static final String AD_PRECISION = "ad_precision";

    public static final String AD_LAST_DATE = "AD_LAST_DATE";
    public static final String AD_ALL_RE = "AD_ALL_RE";
    public static final String AD_DAY_RE = "AD_DAY_RE";
    public static final String AD_ALL_IN = "AD_ALL_IN";
    public static final String AD_DAY_IN = "AD_DAY_IN";
    public static final String AD_ALL_BA = "AD_ALL_BA";
    public static final String AD_DAY_BANNER = "AD_DAY_BANNER";

    /**
     * Filled lazily, one per thread, by getDateFormat; each thread gets its own Locale.CHINA
     * "yyyy-MM-dd" formatter.
     */
    public static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    @SuppressLint("SimpleDateFormat")
    public final static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    @SuppressLint("SimpleDateFormat")
    public final static ThreadLocal<SimpleDateFormat> dateFormat2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };


    /**
     * Reads the count, then writes it back plus one. apply updates the in-memory value at once and
     * saves to disk later, so a following get already sees the new count. A missing key reads as
     * 0, so the first call stores 1.
     */
    public static void addBannerImpressionTimes(Context context) {
        int xx = getBannerImpressionTimes(context);
        getSharedPreferences(context).edit().putInt(AD_ALL_BA, xx + 1).apply();
    }

    public static void addInterstitialImpressionInDay(Context context) {
        int xx = getInterstitialImpressionInDay(context);
        getSharedPreferences(context).edit().putInt(AD_DAY_IN, xx + 1).apply();
    }

    public static void addInterstitialImpressionTimes(Context context) {
        int xx = getInterstitialImpressionTimes(context);
        getSharedPreferences(context).edit().putInt(AD_ALL_IN, xx + 1).apply();
    }

    public static void addRewardVideoImpressionInDay(Context context) {
        int xx = getRewardVideoImpressionInDay(context);
        getSharedPreferences(context).edit().putInt(AD_DAY_RE, xx + 1).apply();
    }

    public static void addRewardVideoImpressionTimes(Context context) {
        int xx = getRewardVideoImpressionTimes(context);
        getSharedPreferences(context).edit().putInt(AD_ALL_RE, xx + 1).apply();
    }

    public static String getAdBannerId(Context context) {
        return getSharedPreferences(context).getString(AD_BANNER_ID, "");
    }

    public static String getAdInterstitialId(Context context) {
        return getSharedPreferences(context).getString(AD_INTERSTITIAL_ID, "");
    }

    public static String getAdRewardId(Context context) {
        return getSharedPreferences(context).getString(AD_REWARD_ID, "");
    }

    public static int getBannerImpressionTimes(Context context) {
        return getSharedPreferences(context).getInt(AD_ALL_BA, 0);
    }

    /**
     * Uses the default time zone, so this string, and with it the daily reset in refreshDate,
     * follows the device's local day.
     */
    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return format.format(date);
    }

    public static SimpleDateFormat getDateFormat() {
        if (null == DateLocal.get()) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    public static int getInterstitialImpressionInDay(Context context) {
        return getSharedPreferences(context).getInt(AD_DAY_IN, 0);
    }

    public static int getInterstitialImpressionTimes(Context context) {
        return getSharedPreferences(context).getInt(AD_ALL_IN, 0);
    }

    public static String getLastDate(Context context) {
        return getSharedPreferences(context).getString(AD_LAST_DATE, "");
    }

    public static int getRewardVideoImpressionInDay(Context context) {
        return getSharedPreferences(context).getInt(AD_DAY_RE, 0);
    }

    public static int getRewardVideoImpressionTimes(Context context) {
        return getSharedPreferences(context).getInt(AD_ALL_RE, 0);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    /**
     * True when the timestamp falls on today's calendar date. A stamp from yesterday at 23:59:00
     * gives false one minute later, not 24 hours later. A string that toDate cannot parse gives
     * true.
     */
    public static boolean is24Hour(String date) {
        Date date1 = toDate(date);
        if (date1 == null) {
            return true;
        }
        Calendar cc = Calendar.getInstance();
        String nowDate = dateFormat2.get().format(cc.getTime());
        String compareDate = dateFormat2.get().format(date1);
        return nowDate.equals(compareDate);
    }

    /**
     * parse reads only the leading "yyyy-MM-dd" part and ignores the rest, so a stored full
     * timestamp works here. The result is true only when both dates are in the same year and the
     * stored day-of-year is exactly one less than today's, e.g. stored day 100 and today 101. Text
     * without a date at its start throws ParseException to the caller.
     */
    public static boolean isYesterday(String date) throws ParseException {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar date1 = Calendar.getInstance();
        Date date2 = getDateFormat().parse(date);
        if (null == date2) {
            return false;
        }
        date1.setTime(date2);
        return date1.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date1.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == -1;
    }

    /**
     * With no stored timestamp, it records now and returns true. After that it returns true for
     * calls on the same calendar day as that timestamp, and false on later days or when the stored
     * text no longer parses.
     */
    public static boolean onFirstDayEvent(Context context) {
        String ymd = getSharedPreferences(context).getString(FIRST_AD_IMPRESSION_TIME, "");
        if (TextUtils.isEmpty(ymd)) {
            setFirstCurrentDate(context);
            return true;
        } else {
            Date date1 = toDate(ymd);
            Date nowDate = new Date();
            String nowDateStr = dateFormat2.get().format(nowDate);
            if (date1 == null) {
                return false;
            } else {
                String date1Str = dateFormat2.get().format(date1);
                return nowDateStr.equals(date1Str);
            }
        }
    }

    /**
     * The first call only records a timestamp and returns false. A later call returns true when
     * the stored date is yesterday and RT_AD_IMPRESSION_COUNT is still 0; it then sets the count
     * to 1, so further calls return false. Within this class the timestamp is written only while
     * it is empty, so the true result can only come on the day after the first call.
     */
    public static boolean onRetentionEvent(Context context) {
        String ymd = getSharedPreferences(context).getString(RT_AD_IMPRESSION_TIME, "");
        if (TextUtils.isEmpty(ymd)) {
            setRetentionDate(context);
            return false;
        } else {
            try {
                if (isYesterday(ymd)) {
                    int rt = getSharedPreferences(context).getInt(RT_AD_IMPRESSION_COUNT, 0);
                    if (rt == 0) {
                        getSharedPreferences(context).edit().putInt(RT_AD_IMPRESSION_COUNT, 1).apply();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (ParseException e) {
                return false;
            }
        }
    }

    /**
     * Acts when today's date string differs from the stored one, which includes the first call,
     * when nothing is stored. It then zeroes the interstitial and reward daily counters and stores
     * today's date. Banner counters are not touched.
     */
    public static void refreshDate(Context context) {
        if (!getCurrentDate().equals(getLastDate(context))) {
            resetInterstitialImpressionInDay(context);
            resetRewardVideoImpressionInDay(context);
            getSharedPreferences(context).edit().putString(AD_LAST_DATE, getCurrentDate()).apply();
        }
    }

    public static void resetInterstitialImpressionInDay(Context context) {
        getSharedPreferences(context).edit().putInt(AD_DAY_IN, 0).apply();
    }

    public static void resetRewardVideoImpressionInDay(Context context) {
        getSharedPreferences(context).edit().putInt(AD_DAY_RE, 0).apply();
    }

    public static void setAdBannerId(Context context, String adId) {
        getSharedPreferences(context).edit().putString(AD_BANNER_ID, adId).apply();
    }

    public static void setAdInterstitialId(Context context, String adId) {
        getSharedPreferences(context).edit().putString(AD_INTERSTITIAL_ID, adId).apply();
    }

    public static void setAdRewardId(Context context, String adId) {
        getSharedPreferences(context).edit().putString(AD_REWARD_ID, adId).apply();
    }

    /**
     * Stores the full timestamp from getStringDate, which both toDate and isYesterday can parse.
     */
    public static void setFirstCurrentDate(Context context) {
        getSharedPreferences(context).edit().putString(FIRST_AD_IMPRESSION_TIME, getStringDate()).apply();
    }

    public static void setRetentionDate(Context context) {
        getSharedPreferences(context).edit().putString(RT_AD_IMPRESSION_TIME, getStringDate()).apply();
    }

    /**
     * Returns null instead of throwing when the text does not start with a "yyyy-MM-dd HH:mm:ss"
     * timestamp. Callers treat that null differently: is24Hour gives true and onFirstDayEvent
     * gives false.
     */
    public static Date toDate(String sdate) {
        try {
            return dateFormat.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }


}
