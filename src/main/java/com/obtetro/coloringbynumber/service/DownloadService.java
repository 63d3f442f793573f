/*
 * Runs one download per start command. onStartCommand builds the target file and hands the URL and
 * path to Downloader. The callback turns the download's start, success and failure into broadcasts
 * through sendResult. Size and progress reports are ignored, so listeners only ever see those
 * three states. Each start stops under its own startId.
 */
package com.obtetro.coloringbynumber.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import download.Downloader;

/**
 * Downloads the file at the start intent's data URL into getExternalFilesDir(DIRECTORY_DOWNLOADS),
 * named after the URL's last path segment, and tells its progress by the local broadcast
 * DOWNLOAD_BROADCAST (category DEFAULT) with extras action = running | success | fail and
 * fileName. Stops itself when the download ends.
 */
public class DownloadService extends Service {

    public static final String DOWNLOAD_BROADCAST = "DOWNLOAD_BROADCAST";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without data, has nothing to fetch, so that start stops at once.
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A URL with no last path segment, such as a bare host, saves as download.apk. Two URLs
        // ending in the same segment share one file path.
        String fileName = TextUtils.isEmpty(data.getLastPathSegment()) ? "download.apk" : data.getLastPathSegment();
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Downloader.download(data.toString(), file.getAbsolutePath(), new Downloader.DownloadCallback() {
            @Override
            public void onStart() {
                sendResult("running", fileName);
            }

            @Override
            public void onSize(long size) {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess() {
                sendResult("success", fileName);
                // stopSelf(startId) ends the service only if no later start came in, so another
                // download still running keeps it alive.
                stopSelf(startId);
            }

            @Override
            public void onFailed() {
                sendResult("fail", fileName);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void sendResult(String action, String fileName) {
        Intent intent = new Intent(DOWNLOAD_BROADCAST);
        // Receivers match on both the action and the DEFAULT category, so their filter needs both.
        // The local broadcast reaches only receivers inside this app.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("action", action);
        intent.putExtra("fileName", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
