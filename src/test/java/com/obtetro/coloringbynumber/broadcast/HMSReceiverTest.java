/*
 * Calls HMSReceiver.onReceive directly with an intent carrying an "hms_token" extra, then checks
 * that the same token is readable as Bugly crash-report user data under that key.
 */
package com.obtetro.coloringbynumber.broadcast;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push token broadcast. */
@RunWith(RobolectricTestRunner.class)
public class HMSReceiverTest {

    @Test
    public void pushTokenIsStoredAsUserProperty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new HMSReceiver().onReceive(app, new Intent().putExtra("hms_token", "token-1"));
        assertEquals("token-1", CrashReport.getUserData(app, "hms_token"));
    }
}
