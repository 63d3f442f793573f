/*
 * Runs a voice sequence on a Lottie view when an earlier animation ends. First a looping play
 * animation is shown while the clip named voiceName plays through the activity's lifecycleHelper.
 * When playback completes and a drawable was given, a one-shot voice-out animation follows, and
 * StoryImageSwapListener then restores that drawable. Each stage is started from the previous
 * stage's callback, so loading is asynchronous but keeps this order.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.obtetro.coloringbynumber.activity.StoryActivity;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;

public class StoryVoiceAnimListener extends AnimatorListenerAdapter {
    public final StoryActivity activity;
    public final LottieAnimationView view;
    public final String voiceName;
    public final Drawable drawable;


    public StoryVoiceAnimListener(
            StoryActivity activity,
            LottieAnimationView view,
            String voiceName,
            Drawable drawable
    ) {
        this.activity = activity;
        this.view = view;
        this.voiceName = voiceName;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The composition loads asynchronously, and the listener runs once it is ready.
        LottieTask<LottieComposition> lottieTask = LottieCompositionFactory.fromAsset(activity, "theme/voice_play.json");
        lottieTask.addListener((LottieListener<LottieComposition>) composition -> {
            LottieDrawable drawableCopy = new LottieDrawable();
            drawableCopy.setComposition(composition);
            // A repeat count of -1 loops without end, so the play animation keeps running until
            // something replaces the view's drawable.
            drawableCopy.setRepeatCount(-1);
            view.setImageDrawable(drawableCopy);
            drawableCopy.start();
            // Voice-out is loaded only from inside the completion callback, once the voice has played.
            activity.lifecycleHelper.playUrl(voiceName, mp -> {
                // With a null drawable, nothing replaces the looping play animation after the
                // voice ends, so it stays on the view.
                if (drawable != null) {
                    LottieCompositionFactory.fromAsset(activity, "theme/voice_out.json").addListener((LottieListener<LottieComposition>) voiceOutComposition -> {
                        LottieDrawable drawableCopy2 = new LottieDrawable();
                        drawableCopy2.setComposition(voiceOutComposition);
                        drawableCopy2.playAnimation();
                        // Swaps back to drawable after voice-out ends.
                        drawableCopy2.addAnimatorListener(new StoryImageSwapListener(this, view, drawable));
                        view.setImageDrawable(drawableCopy2);
                        drawableCopy2.start();
                    });
                }
            });
        });

    }
}
