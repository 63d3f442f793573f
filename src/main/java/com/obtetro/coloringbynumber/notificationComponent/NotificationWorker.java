/*
 * Runs as a WorkManager job that posts one reminder notification and queues the next run. doWork
 * calls buildNotification, which makes sure channel 10000 exists on Android 8.0 and later and
 * fills in a text picked by getRandomNotificationText. doWork then attaches a tap intent that
 * broadcasts to NotificationClickReceiver, posts the notification and asks NotificationScheduler
 * for another run one day later. Any exception in these steps is swallowed, and the job still
 * reports success.
 */
package com.obtetro.coloringbynumber.notificationComponent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import util.NotificationScheduler;

public class NotificationWorker extends Worker {
    /**
     * Filled lazily on the first text pick; each worker instance builds its own copy.
     */
    public ArrayList<String> notificationTexts;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private NotificationCompat.Builder buildNotification(final NotificationManager manager) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "10000");
        // 通知渠道仅在Android 8.0及以上可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform accepts re-creating an existing channel, so this call can repeat on
            // every run.
            NotificationChannel channel = new NotificationChannel("10000", "Paint.ly", NotificationManager.IMPORTANCE_DEFAULT);
//            配置通知渠道的属性
            channel.setDescription("Paint.ly");
//           设置通知出现时的闪光灯（如果 android 设备支持的话）
            channel.enableLights(true);
//            显示标志
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        notificationBuilder
                //设置应用图标
                .setSmallIcon(R.mipmap.icon)
                //设置消息标题
                .setContentTitle("Paint.ly")
                // 设置消息内容
                .setContentText(getRandomNotificationText())
                // 用户触摸时，自动关闭
                .setAutoCancel(true)
                // 设置发生时间
                .setShowWhen(true)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon));
        notificationBuilder.setChannelId("10000");
        return notificationBuilder;
    }

    private String getRandomNotificationText() {
        if (notificationTexts == null) {
            notificationTexts = new ArrayList<>();
            notificationTexts.add(getApplicationContext().getString(R.string.notification_1));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_2));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_3));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_4));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_5));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_6));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_7));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_8));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_9));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_10));
        }

        // Math.random is below 1, so with ten texts the product falls in 0 to 9.99; for example
        // 0.73 gives 7.3, cast down to index 7, the eighth text.
        int index = (int) (Math.random() * notificationTexts.size());
        if (index >= notificationTexts.size()) {
            index = notificationTexts.size() - 1;
        }
        return notificationTexts.get(index);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = buildNotification(manager);
            Intent clickIntent = new Intent();
            clickIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), "com.obtetro.coloringbynumber.notificationComponent.NotificationClickReceiver"));
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 1000 before
            // creating this one, so the tap always carries the latest intent.
            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(getApplicationContext(), 1000, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            Notification notification = notificationBuilder.build();
            if (manager != null) {
                // The fixed id 10 means a new post replaces any earlier one still shown rather
                // than stacking.
                manager.notify(10, notification);
            }
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; this is reached only if every earlier
            // step succeeded, so a thrown exception leaves no next run queued here.
            NotificationScheduler.schedule(24 * 60 * 60 * 1000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        // Success is reported even after an exception, so WorkManager does not retry this run.
        return Result.success();
    }
}
