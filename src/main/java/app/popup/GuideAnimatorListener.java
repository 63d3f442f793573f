/*
 * Animator listener tied to one ToolGuidePopWindow that acts only when the animation ends.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;

/**
 * Hides the guide's step view once its fade-out ends; the guide shows it again for the next step.
 */
public class GuideAnimatorListener extends AnimatorListenerAdapter {
    public ToolGuidePopWindow guide;

    public GuideAnimatorListener(ToolGuidePopWindow guide) {
        this.guide = guide;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The view is null once the dialog's view is gone.
        if (guide.stepView != null) {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift
            // between steps.
            guide.stepView.setVisibility(View.INVISIBLE);
        }
    }
}
