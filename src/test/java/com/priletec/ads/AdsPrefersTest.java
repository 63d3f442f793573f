/*
 * Tests AdsPrefers against the app's shared preferences. The retention event must be false on its
 * first call, true once the stored impression time is a day old, then false again. refreshDate
 * must zero the per-day reward-video count on a new date while the running total stays at 1.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The ad module's daily counters and its next-day retention event. */
@RunWith(RobolectricTestRunner.class)
public class AdsPrefersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void retentionEventFiresOnceOnTheDayAfterTheFirstCall() {
        assertFalse(AdsPrefers.onRetentionEvent(context));
        // The time uses the "yyyy-MM-dd HH:mm:ss" pattern and is set exactly 24 h back, so it
        // falls on the previous calendar day.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        AdsPrefers.getSharedPreferences(context).edit()
                .putString(AdsPrefers.RT_AD_IMPRESSION_TIME, yesterday).apply();
        assertTrue(AdsPrefers.onRetentionEvent(context));
        assertFalse(AdsPrefers.onRetentionEvent(context));
    }

    @Test
    public void newDayResetsDailyCountsAndKeepsTotals() {
        AdsPrefers.addRewardVideoImpressionInDay(context);
        AdsPrefers.addRewardVideoImpressionTimes(context);
        // A date far in the past makes refreshDate see a change of day, whatever today is.
        AdsPrefers.getSharedPreferences(context).edit().putString(AdsPrefers.AD_LAST_DATE, "2000-01-01").apply();
        AdsPrefers.refreshDate(context);
        assertEquals(0, AdsPrefers.getRewardVideoImpressionInDay(context));
        assertEquals(1, AdsPrefers.getRewardVideoImpressionTimes(context));
    }
}
