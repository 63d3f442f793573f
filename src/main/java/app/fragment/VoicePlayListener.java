/*
 * Runs a voice prompt sequence on an image view when the animation it listens to ends. It loads
 * voice_play.json from folderPath in assets and loops it on the image, then asks the activity's
 * lifecycleHelper to play playKey. The callback given to playUrl loads voice_out.json and plays it
 * on the image, and a ResetImageListener then restores the original drawable at frame 0.
 * owner.context must be a BaseActivity, because it is cast to one.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;
import com.obtetro.coloringbynumber.activity.BaseActivity;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

public class VoicePlayListener extends AnimatorListenerAdapter {
    public final ShareFragment owner;
    public final String folderPath;
    public final ImageView imageView;
    public final String playKey;
    public final LottieDrawable drawable;

    public VoicePlayListener(ShareFragment owner, String folderPath, ImageView imageView,
                             String playKey, LottieDrawable drawable) {
        this.owner = owner;
        this.folderPath = folderPath;
        this.imageView = imageView;
        this.playKey = playKey;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LottieCompositionFactory.fromAsset(owner.context, folderPath + "/voice_play.json").addListener((LottieComposition composition) -> {
            ImageView mImageView = imageView;
            LottieDrawable animationDrawable = new LottieDrawable();
            animationDrawable.setComposition(composition);
            // -1: repeat without end
            animationDrawable.setRepeatCount(-1);
            mImageView.setImageDrawable(animationDrawable);
            animationDrawable.start();

            LottieDrawable oldAnimationDrawable = new LottieDrawable();
            oldAnimationDrawable.playAnimation();
            // With no lifecycleHelper, the audio is not played and the looping voice_play
            // animation stays on the image.
            if (((BaseActivity) owner.context).lifecycleHelper != null) {
                ((BaseActivity) owner.context).lifecycleHelper.playUrl(playKey, mediaPlayer -> LottieCompositionFactory.fromAsset(owner.context, folderPath + "/voice_out.json").addListener(composition2 -> {
                    oldAnimationDrawable.setComposition(composition2);
                    // drawable, the one passed to the constructor, is what the image returns to
                    // when voice_out ends.
                    oldAnimationDrawable.addAnimatorListener(new ResetImageListener(VoicePlayListener.this, drawable, mImageView));
                    mImageView.setImageDrawable(oldAnimationDrawable);
                    oldAnimationDrawable.start();
                }));
            }
        });
    }
}
