/*
 * Drives a Lottie voice button through three animations around one audio clip. A VoiceListener is
 * attached to the voice_in animation. When that animation ends, it loops voice_play and starts the
 * audio through the activity's lifecycleHelper. The audio's completion, or a failure to start it,
 * leads to playVoiceOut, which plays voice_out once and then puts drawable back on view.
 */
package v3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;

import app.util.AppLog;

/**
 * Runs after the voice_in animation of a theme voice button: loops voice_play while the audio
 * plays, then plays voice_out and puts back the drawable the button showed before.
 */
public class VoiceListener extends AnimatorListenerAdapter {
    public final ThemeActivity activity;
    public final LottieAnimationView view;
    public final String audioPath;
    public final Drawable drawable;

    public VoiceListener(ThemeActivity activity, LottieAnimationView view, String audioPath, Drawable drawable) {
        this.activity = activity;
        this.view = view;
        this.audioPath = audioPath;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // fromAsset loads asynchronously, so the audio starts only once the play composition is
        // ready and showing.
        LottieCompositionFactory.fromAsset(activity, "theme/voice_play.json").addListener((LottieListener<LottieComposition>) composition -> {
            LottieDrawable playDrawable = new LottieDrawable();
            playDrawable.setComposition(composition);
            // -1 repeats without end; the loop stops only when playVoiceOut replaces the drawable.
            playDrawable.setRepeatCount(-1);
            view.setImageDrawable(playDrawable);
            playDrawable.start();
            try {
                // The completion listener also runs, with a null player, when another voice
                // replaces this one.
                activity.lifecycleHelper.playUrl(audioPath, mp -> playVoiceOut());
            } catch (Exception e) {
                AppLog.logMessage("MNK==sound", e.getMessage());
                // A throw means no completion callback will come, so voice_out is started here
                // instead of leaving the loop running.
                playVoiceOut();
            }
        });
    }

    private void playVoiceOut() {
        // With no earlier drawable there is nothing to return to, so the play animation stays.
        if (drawable == null) {
            return;
        }
        LottieCompositionFactory.fromAsset(activity, "theme/voice_out.json").addListener((LottieListener<LottieComposition>) composition -> {
            LottieDrawable outDrawable = new LottieDrawable();
            outDrawable.setComposition(composition);
            outDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The old drawable goes back only when voice_out has finished, so the out
                    // animation is not cut short.
                    view.setImageDrawable(drawable);
                }
            });
            view.setImageDrawable(outDrawable);
            outDrawable.start();
        });
    }
}
