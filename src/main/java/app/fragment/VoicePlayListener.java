package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import com.airbnb.lottie.LottieDrawable;
import com.obtetro.coloringbynumber.activity.BaseActivity;

import i.f_2;
import i.g_2;

/**
 * After the first animation ends, loops voice_play.json while the voice for playKey plays. Then it
 * plays voice_out.json and restores the original drawable.
 */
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
        g_2.e(owner.context, folderPath + "/voice_play.json").f((f_2 composition) -> {
            ImageView mImageView = imageView;
            LottieDrawable animationDrawable = new LottieDrawable();
            animationDrawable.Z(composition);
            // -1: repeat without end
            animationDrawable.q0(-1);
            mImageView.setImageDrawable(animationDrawable);
            animationDrawable.start();

            LottieDrawable oldAnimationDrawable = new LottieDrawable();
            oldAnimationDrawable.R();
            // owner.context must be a BaseActivity, or the cast throws. Without a lifecycleHelper
            // no voice plays and voice_play keeps looping.
            if (((BaseActivity) owner.context).lifecycleHelper != null) {
                ((BaseActivity) owner.context).lifecycleHelper.playVoice(playKey, mediaPlayer -> g_2.e(owner.context, folderPath + "/voice_out.json").f(composition2 -> {
                    oldAnimationDrawable.Z(composition2);
                    oldAnimationDrawable.c(new ResetImageListener(VoicePlayListener.this, drawable, mImageView));
                    mImageView.setImageDrawable(oldAnimationDrawable);
                    oldAnimationDrawable.start();
                }));
            }
        });
    }
}
