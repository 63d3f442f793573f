/*
 * Plays a voice sequence on an ImageView when an earlier animation ends. It shows
 * basePath/voice_play.json as a looping animation while the clip named by voiceOutName plays
 * through the activity's lifecycleHelper. After playback completes, it loads
 * basePath/voice_out.json into a second drawable. When that finishes, VoiceOutEndListener rewinds
 * the original drawable to its first frame and puts it back on the view. Each step starts from the
 * previous step's callback.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;

public class VoiceAnimationListener extends AnimatorListenerAdapter {
    /**
     * The drawable shown before the sequence starts, which is restored at the end.
     */
    public final LottieDrawable drawable;
    public final NewToolPathActivity activity;

    /**
     * Asset folder; both animation files are read from directly under it.
     */
    public final String basePath;

    /**
     * Name of the clip handed to playUrl.
     */
    public final String voiceOutName;
    public final ImageView view;

    public VoiceAnimationListener(
            NewToolPathActivity newToolPathActivity,
            String basePath,
            ImageView v,
            String voiceName,
            LottieDrawable currentDrawable
    ) {
        activity = newToolPathActivity;
        this.basePath = basePath;
        view = v;
        voiceOutName = voiceName;
        drawable = currentDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LottieTask<LottieComposition> lottieTask = LottieCompositionFactory.fromAsset(activity, basePath + "/voice_play.json");
        lottieTask.addListener((LottieListener<LottieComposition>) composition -> {
            LottieDrawable newDrawable = new LottieDrawable();
            newDrawable.setComposition(composition);
            newDrawable.setRepeatCount(-1);
            view.setImageDrawable(newDrawable);
            newDrawable.start();
            // Created before playback so the completion callback fills and shows this same instance.
            LottieDrawable newDrawable2 = new LottieDrawable();
            // No composition is set yet, so Lottie holds this play request until setComposition
            // supplies one.
            newDrawable2.playAnimation();
            // voice_out is loaded only from inside the completion callback, so it never starts before
            // that callback runs.
            activity.lifecycleHelper.playUrl(voiceOutName, player -> {
                LottieTask<LottieComposition> lottieTask2 = LottieCompositionFactory.fromAsset(activity, basePath + "/voice_out.json");
                lottieTask2.addListener((LottieListener<LottieComposition>) voiceOutComposition -> {
                    newDrawable2.setComposition(voiceOutComposition);
                    // Restores drawable on the view when the voice-out animation ends.
                    newDrawable2.addAnimatorListener(new VoiceOutEndListener(this, drawable, view));
                    view.setImageDrawable(newDrawable2);
                    newDrawable2.start();
                });
            });
        });
    }
}
