/*
 * Animator listener that, when the watched animation ends, rewinds a stored Lottie drawable and
 * puts it back on the image view.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;

/**
 * 动画结束后把原来的动画（回到第 0 帧）重新设置到图片上
 */
public class ResetImageListener extends AnimatorListenerAdapter {
    public final VoicePlayListener owner;
    public final LottieDrawable currentAnimation;
    public final ImageView mImageView;

    public ResetImageListener(VoicePlayListener owner, LottieDrawable oldAnimationDrawable, ImageView imageView) {
        this.owner = owner;
        currentAnimation = oldAnimationDrawable;
        mImageView = imageView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Frame 0 makes the restored drawable show its first frame instead of the frame where it
        // last stopped.
        currentAnimation.setFrame(0);
        mImageView.setImageDrawable(currentAnimation);
    }
}
