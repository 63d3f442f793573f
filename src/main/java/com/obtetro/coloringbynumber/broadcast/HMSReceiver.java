/*
 * On each broadcast, stores the intent's "hms_token" extra as a user property through EventUtils.
 */
package com.obtetro.coloringbynumber.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtetro.coloringbynumber.tools.EventUtils;

public class HMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(null != intent){
            try {
                // A missing extra yields null, which is still passed on. Any exception from the
                // call is swallowed.
                String tokenHms = intent.getStringExtra("hms_token");
                EventUtils.setUserProperties(context, "hms_token", tokenHms);
            } catch (Exception e) {
            }
        }

    }
}
