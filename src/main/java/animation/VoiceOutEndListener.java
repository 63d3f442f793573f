/*
 * Restores the view's earlier Lottie drawable once the voice-out animation ends, reset to its
 * first frame so it reappears in its starting pose.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;

public class VoiceOutEndListener extends AnimatorListenerAdapter {
    public final ImageView view;
    public final LottieDrawable drawable;
    public final VoiceAnimationListener outer;

    public VoiceOutEndListener(
            VoiceAnimationListener voiceAnimationListener,
            LottieDrawable newDrawable,
            ImageView v
    ) {
        outer = voiceAnimationListener;
        drawable = newDrawable;
        view = v;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Rewinding before reattaching keeps the drawable from showing whatever frame it was left
        // on.
        drawable.setFrame(0);
        view.setImageDrawable(drawable);
    }
}
