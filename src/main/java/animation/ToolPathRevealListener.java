/*
 * When the reward animation ends, moves the gift layout by the offset from the recover view's
 * centre point to the reward animation's centre point. Over 300 ms it shrinks to 70%, and then it
 * asks the activity to show the gift reward. All views are reached through NewToolPathActivity's
 * static accessors on parent.activity.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

import com.obtetro.coloringbynumber.activity.NewToolPathActivity;

public class ToolPathRevealListener extends AnimatorListenerAdapter {
    public final NewToolPathActivity.RewardAnimListener parent;

    public ToolPathRevealListener(NewToolPathActivity.RewardAnimListener outer) {
        parent = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        final int[] giftViewPosition = new int[2];
        // Takes window coordinates and adds half the view's width to both x and y. The height is
        // not used, even for the y coordinate.
        NewToolPathActivity.getRewardAnimation(parent.activity).getLocationInWindow(giftViewPosition);
        giftViewPosition[0] += NewToolPathActivity.getRewardAnimation(parent.activity).getWidth() / 2;
        giftViewPosition[1] += NewToolPathActivity.getRewardAnimation(parent.activity).getWidth() / 2;

        final int[] recoverViewPosition = new int[2];
        NewToolPathActivity.getRecoverView(parent.activity).getLocationInWindow(recoverViewPosition);
        recoverViewPosition[0] += NewToolPathActivity.getRecoverView(parent.activity).getWidth() / 2;
        recoverViewPosition[1] += NewToolPathActivity.getRecoverView(parent.activity).getWidth() / 2;

        // Example: a reward point of (500, 300) and a recover point of (200, 900) give a
        // translation of (300, -600), so the layout moves right and up.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0f, giftViewPosition[0] - recoverViewPosition[0]);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0f, giftViewPosition[1] - recoverViewPosition[1]);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f);
        // With no gift layout, nothing animates and showGiftRewardStatic is never called.
        if (NewToolPathActivity.getGiftMoveLayout(parent.activity) != null) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(NewToolPathActivity.getGiftMoveLayout(parent.activity), translationX, translationY, scaleX, scaleY);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    NewToolPathActivity.showGiftRewardStatic(parent.activity, true);
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }
}
