/*
 * Puts a fixed drawable back onto a Lottie view once an animation finishes. StoryVoiceAnimListener
 * attaches it to the voice-out animation so that the view returns to its still image when that
 * animation ends.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieAnimationView;

public class StoryImageSwapListener extends AnimatorListenerAdapter {
    public final LottieAnimationView view;
    public final Drawable drawable;

    public final StoryVoiceAnimListener outer;

    public StoryImageSwapListener(
            StoryVoiceAnimListener storyVoiceAnimListener,
            LottieAnimationView view,
            Drawable drawable
    ) {
        outer = storyVoiceAnimListener;
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setImageDrawable(drawable);
    }
}
