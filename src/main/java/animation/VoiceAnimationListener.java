package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;

import i.f_2;
import i.g_2;
import i.i_2;
import i.n_2;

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
            String str,
            ImageView v,
            String voiceName,
            LottieDrawable currentDrawable
    ) {
        activity = newToolPathActivity;
        basePath = str;
        view = v;
        voiceOutName = voiceName;
        drawable = currentDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        n_2<f_2> lottieTask = g_2.e(activity, basePath + "/voice_play.json");
        // These are copied into locals so the nested lambdas can capture them.
        ImageView view2 = view;
        String str = voiceOutName;
        LottieDrawable drawable2 = drawable;
        lottieTask.f((i_2<f_2>) composition -> {
            LottieDrawable newDrawable = new LottieDrawable();
            newDrawable.Z(composition);
            newDrawable.q0(-1);
            view2.setImageDrawable(newDrawable);
            newDrawable.start();
            // Created before prepare so the prepare callback fills and shows this same instance.
            LottieDrawable newDrawable2 = new LottieDrawable();
            newDrawable2.R();
            // voice_out is loaded only from inside the prepare callback, so it never starts before
            // that callback runs.
            activity.voicePlayer.prepare(str, player -> {
                n_2<f_2> lottieTask2 = g_2.e(activity, basePath + "/voice_out.json");
                LottieDrawable fin_newDrawable2 = newDrawable2;
                lottieTask2.f((i_2<f_2>) voiceOutComposition -> {
                    fin_newDrawable2.Z(voiceOutComposition);
                    // Restores drawable2 on the view when the voice-out animation ends.
                    fin_newDrawable2.c(new VoiceOutEndListener(this, drawable2, view2));
                    view2.setImageDrawable(fin_newDrawable2);
                    fin_newDrawable2.start();
                });
            });
        });
    }
}
