// Stand-in part of the GroMore mediation SDK (no class of the real SDK): the plain ad every unit
// shows. A full-screen ad counts as watched after its play time; its close mark ends it.
package com.bytedance.msdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PlainAd {
    public static final long PLAY_MILLIS = 5000;
    private boolean watched;

    protected abstract void onShown();

    protected abstract void onWatched();

    protected abstract void onClosed(boolean watched);

    protected void onClicked() {
    }

    /** A grey box reading "广告" with a mark at its top right; the mark is returned as its second child. */
    public static FrameLayout createView(Context context, String mark) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.DKGRAY);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText(mark);
        close.setPadding(24, 12, 24, 12);
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }

    /** Shows the ad over the activity; false when the activity cannot show it. */
    public boolean show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout view = createView(activity, "✕");
        view.setOnClickListener(v -> onClicked());
        view.getChildAt(1).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable played = () -> {
            watched = true;
            onWatched();
        };
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(played);
            onClosed(watched);
        });
        dialog.show();
        onShown();
        handler.postDelayed(played, PLAY_MILLIS);
        return true;
    }
}
