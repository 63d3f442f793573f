/*
 * Checks which skin SkinHelper.init leaves stored when the stored skin is paired with different
 * free-skin end values. skinAtStart writes the skin name and the free-skin end, runs init on the
 * singleton, and reads the name back.
 */
package com.obtetro.coloringbynumber.skin.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppPrefs;
import app.util.NetworkUtils;

/** The skin chosen at start: a free skin whose time is over goes back to the normal skin. */
@RunWith(RobolectricTestRunner.class)
public class SkinHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void expiredFreeSkinFallsBackToNormalAtStart() {
        // End times are millisecond strings. now − 60 000 is a minute past and must fall back to
        // normal. now + 86 400 000 is a day ahead and keeps winter. The -1 case and the last case
        // must keep winter too.
        long now = System.currentTimeMillis();
        assertEquals("normal", skinAtStart("winter", String.valueOf(now - 60_000)));
        assertEquals("winter", skinAtStart("winter", String.valueOf(now + 86_400_000)));
        assertEquals("winter", skinAtStart("winter", "-1"));
        assertEquals("winter", skinAtStart("winter", ""));
    }

    /** The skin in use after the start's SkinHelper.init, given the stored skin and free-skin end. */
    private String skinAtStart(String skin, String freeEnd) {
        // Each case writes both preferences before init, so nothing carries over from the case
        // before it.
        AppPrefs.setSkinName(skin);
        NetworkUtils.setSkinFreeTime(freeEnd);
        SkinHelper.getInstance().init(app);
        return AppPrefs.getSkinName();
    }
}
