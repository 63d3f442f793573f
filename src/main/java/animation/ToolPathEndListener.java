/*
 * Plays the activity's finish-audio animation after another animation on NewToolPathActivity ends.
 * While sharing, it plays at once; otherwise it plays after a delay.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.obtetro.coloringbynumber.activity.NewToolPathActivity;

public class ToolPathEndListener extends AnimatorListenerAdapter {

    public final NewToolPathActivity activity;

    public ToolPathEndListener(NewToolPathActivity newToolPathActivity) {
        activity = newToolPathActivity;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        if (NewToolPathActivity.isSharing(activity)) {
            NewToolPathActivity.getFinishAudioAnimation(activity).playAnimation();
            return;
        }
        // The delay is 3000 ms minus the animation's own duration, so it finishes about 3 s after
        // this callback. For example, a 1200 ms animation starts after 1800 ms.
        NewToolPathActivity.getFinishAudioAnimation(activity).postDelayed(() -> {
            NewToolPathActivity.getFinishAudioAnimation(activity).playAnimation();
        }, 3000L - NewToolPathActivity.getFinishAudioAnimation(activity).getDuration());
    }

}
