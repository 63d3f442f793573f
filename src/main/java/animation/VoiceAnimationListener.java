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

/**
 * Chains three steps: a looping voice_play animation under basePath, then voice preparation, then
 * voice_out, and finally the original drawable again.
 */
public class VoiceAnimationListener extends AnimatorListenerAdapter {
    public final LottieDrawable drawable;
    public final NewToolPathActivity activity;

    public final String basePath;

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
        // These are copied into locals so the nested lambdas can capture them.
        ImageView view2 = view;
        String str = voiceOutName;
        LottieDrawable drawable2 = drawable;
        lottieTask.addListener((LottieListener<LottieComposition>) composition -> {
            LottieDrawable newDrawable = new LottieDrawable();
            newDrawable.setComposition(composition);
            newDrawable.setRepeatCount(-1);
            view2.setImageDrawable(newDrawable);
            newDrawable.start();
            // Created before playback so the completion callback fills and shows this same instance.
            LottieDrawable newDrawable2 = new LottieDrawable();
            newDrawable2.playAnimation();
            // voice_out is loaded only from inside the completion callback, so it never starts before
            // that callback runs.
            activity.lifecycleHelper.playUrl(str, player -> {
                LottieTask<LottieComposition> lottieTask2 = LottieCompositionFactory.fromAsset(activity, basePath + "/voice_out.json");
                LottieDrawable fin_newDrawable2 = newDrawable2;
                lottieTask2.addListener((LottieListener<LottieComposition>) voiceOutComposition -> {
                    fin_newDrawable2.setComposition(voiceOutComposition);
                    // Restores drawable2 on the view when the voice-out animation ends.
                    fin_newDrawable2.addAnimatorListener(new VoiceOutEndListener(this, drawable2, view2));
                    view2.setImageDrawable(fin_newDrawable2);
                    fin_newDrawable2.start();
                });
            });
        });
    }
}
