package com.obtetro.coloringbynumber;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

/**
 * The app's Application as Android starts it. On a device the manifest's androidx.startup
 * provider initialises WorkManager before Application.onCreate; Robolectric runs no provider, so
 * this does the provider's part first.
 */
public class HostApplication extends PaintByNumberApplication {

    @Override
    public void onCreate() {
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
        super.onCreate();
    }
}
