/*
 * Handles the notification tap broadcast: when ActivityStack reports no open activities it
 * launches SplashActivity, otherwise it does nothing.
 */
package com.obtetro.coloringbynumber.notificationComponent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import util.ActivityStack;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splashIntent = new Intent();
        // 没有打开的页面时启动闪屏页
        if (ActivityStack.getActivities() == null || ActivityStack.getActivities().size() <= 0) {
            splashIntent.setComponent(new ComponentName(context.getPackageName(), "com.obtetro.coloringbynumber.SplashActivity"));
            // Needed because a receiver's context is not an activity, and starting an activity
            // from such a context requires a new task.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
        }
    }
}
