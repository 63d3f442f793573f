/*
 * Shows the cold-start splash ad and then moves on to TemplateActivity. initViews arms a
 * LOAD_TIMEOUT message on BaseActivity's handler, sets the ad listener and only then starts the
 * load; a loaded ad cancels that timeout. openMain is the single exit, called by the timeout, a
 * load failure or the ad's impression, and mainOpened lets only the first of them count. The
 * listener and the pending message are cleared on leaving, so no late callback acts on this
 * activity.
 */
package com.obtetro.coloringbynumber;

import android.content.Intent;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.priletec.ads.AdController;

import app.util.AppUtils;

/**
 * Splash ad of a cold start. The ad loads into the whole screen; the main screen opens when the ad
 * ends, when it fails, or when it hasn't loaded within LOAD_TIMEOUT ms. The launch intent's data
 * and action go on to the main screen, so a deep link still arrives.
 */
public class SplashAdActivity extends BaseActivity {

    /**
     * Time the ad has to load. Once it has loaded it stays until it ends or fails.
     */
    public static final long LOAD_TIMEOUT = 3000L;

    /**
     * Set by openMain; it also tells onDestroy whether the listener is still set.
     */
    public boolean mainOpened;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_tt;
    }

    @Override
    public void initViews() {
        FrameLayout container = findViewById(R.id.splash_container);
        EventUtils.trackEvent(this, "splash_trigger");
        // Armed before the load starts, so an ad call that never answers still ends the splash.
        messageHandler.sendEmptyMessageDelayed(SPLASH_MESSAGE, LOAD_TIMEOUT);
        AdController.instance().setSplashListener(new AdController.SplashListener() {
            @Override
            public void onAdLoad() {
                // Once loaded, only a failure or the impression ends the screen.
                messageHandler.removeMessages(SPLASH_MESSAGE);
            }

            @Override
            public void onFailed(String error) {
                openMain();
            }

            @Override
            public void onSplashImpression() {
                EventUtils.trackEvent(SplashAdActivity.this, "splash_impression");
                // The impression itself opens the main screen.
                openMain();
            }
        });
        // Reported to Adjust just before the load starts.
        AppUtils.trackAdjustEvent("q4yidk");
        AdController.instance().loadSplash(container);
    }

    @Override
    public void initData() {
    }

    /**
     * The load timeout arrives here through BaseActivity's message handler.
     */
    @Override
    public void handleSplashMessage(@NonNull Message msg) {
        if (msg.what == SPLASH_MESSAGE) {
            openMain();
        }
    }

    /**
     * Runs once, whichever of timeout, failure and ad end comes first.
     */
    private void openMain() {
        if (mainOpened) {
            return;
        }
        mainOpened = true;
        // Cancels whichever of the timeout and the ad callbacks has not fired.
        messageHandler.removeMessages(SPLASH_MESSAGE);
        AdController.instance().setSplashListener(null);
        Intent intent = new Intent(this, TemplateActivity.class);
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
        // Called after finish so the switch has no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // A late callback from the ad SDK must not reach a destroyed activity.
        if (!mainOpened) {
            AdController.instance().setSplashListener(null);
        }
        super.onDestroy();
    }
}
