/*
 * Shows the success popup after a best-week vote, with a pulsing double-reward button and a
 * two-stage Lottie animation. An intro clip plays once, then a looping clip takes its place. When
 * a rewarded ad is ready, the double button switches the reward message to the doubled text and
 * shows the ad, and showDoubleReward switches the layout and animations to the doubled state. The
 * close, direct and receive-double taps each count one hint per showing through hintRecorded, then
 * animate the dismissal and toast the current message. The dismiss listener stops both animations
 * and clears hintRecorded.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import ads.AdEligibility;

import app.util.AppUtils;

public class BestWeekVotePopup extends PopupWindow {

    public Context context;

    public TextView titleText;
    public TextView rewardText;
    public LottieAnimationView introAnimation;
    public LottieAnimationView loopAnimation;

    public LinearLayout doubleButton;
    public TextView receiveDoubleButton;

    public ConstraintLayout rootLayout;
    public View bgView;

    /**
     * This is the text toasted on every closing tap. initView sets it to the single-reward text,
     * and the double button replaces it when the ad is shown.
     */
    public String rewardMessage;

    /**
     * This is true once the hint has been counted for the current showing. The dismiss listener
     * resets it so a later showing can count again.
     */
    private boolean hintRecorded;

    public BestWeekVotePopup(Context context) {

        this.context = context;

        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.best_week_popupWindow);
        initView();
    }

    private void initView() {

        // The message is set here, not at the field, so each construction starts from the
        // single-reward text.
        rewardMessage = "成功领取查找道具*1，点击任意图片开始涂色";

        View root = View.inflate(context, R.layout.popupwindow_best_week_vote_success, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = root.findViewById(R.id.pop_root);
        bgView = root.findViewById(R.id.best_week_bg);
        titleText = root.findViewById(R.id.tv_1);

        ImageView ivClose = root.findViewById(R.id.iv_close);
        // Closing counts the hint and shows the toast just like the two reward buttons, so closing
        // does not skip the reward.
        ivClose.setOnClickListener((v)->{
            recordHintUsage();
            dismissWithAnimation();
            AppUtils.showLongToast(rewardMessage);
        });

        rewardText = root.findViewById(R.id.tv_reward);
        receiveDoubleButton = root.findViewById(R.id.btn_receive_double);
        doubleButton = root.findViewById(R.id.btn_double);

        // The double button scales 1 to 1.1 to 1 every 1500 ms and repeats forever, easing in and
        // out on each cycle.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(doubleButton,holderX,holderY);
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();

        introAnimation = root.findViewById(R.id.lottie_best_week);
        loopAnimation = root.findViewById(R.id.lottie_best_week_loop);


        // The loop view stays hidden but already has its clip and infinite repeat, so the intro's
        // end listener only needs to show it and play.
        loopAnimation.setVisibility(View.INVISIBLE);
        loopAnimation.setAnimation("lottie_best_week_vote_2.json");
        loopAnimation.setRepeatCount(ValueAnimator.INFINITE);

        introAnimation.setAnimation("lottie_best_week_vote_1.json");
        introAnimation.playAnimation();

        // The listener removes itself first so the swap to the loop runs only once for this intro.
        // It then hides the intro and reveals the looping clip.
        introAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                introAnimation.removeAllAnimatorListeners();
                introAnimation.setVisibility(View.INVISIBLE);
                loopAnimation.setVisibility(View.VISIBLE);
                loopAnimation.playAnimation();
            }
        });

        // Any dismissal, animated or direct, stops both clips and clears the per-showing hint
        // guard.
        setOnDismissListener(()->{
            stopAnimation(loopAnimation);
            stopAnimation(introAnimation);
            hintRecorded = false;
        });

        // A tap acts only when the context is an AppCompatActivity. If no rewarded ad is ready, a
        // toast is shown and rewardMessage stays unchanged.
        doubleButton.setOnClickListener((v)->{
            if(context instanceof AppCompatActivity) {
                if(AdEligibility.isRewardReady((AppCompatActivity) context)) {
                    // The message is set before show is called.
                    rewardMessage = "成功领取查找道具*2，点击任意图片开始涂色";
                    AdEligibility.show((BestWeekActivity) context, AdType.REWARD_VIDEO);
                } else {
                    AppUtils.showShortToast("广告正在加载中，请稍后");
                }
            }
        });

        // The direct-take button logs its own event before taking the normal hint, dismiss and
        // toast path.
        rewardText.setOnClickListener((v)->{
            EventUtils.trackEvent(context,"meizhouzuijia_pop_direct_tap");
            recordHintUsage();
            dismissWithAnimation();
            AppUtils.showLongToast(rewardMessage);
        });

        receiveDoubleButton.setOnClickListener((v)->{
            EventUtils.trackEvent(context,"meizhouzuijia_pop_double_tap");
            recordHintUsage();
            dismissWithAnimation();
            AppUtils.showLongToast(rewardMessage);
        });
    }

    /**
     * The guard keeps the close button and the two reward buttons from each adding a hint within
     * one showing.
     */
    private void recordHintUsage() {
        // Does nothing when the hint was already recorded for this showing or when there is no app
        // info bean. Otherwise, the hint count on that bean is raised by 1 and stored.
        if (hintRecorded) {
            return;
        }
        // The flag is set before the lookup, so when no bean exists, later taps in the same
        // showing do not try again.
        hintRecorded = true;
        PainByNumberInfoBean painByNumberInfoBean = GreenDaoUtils.queryAppInfoBean();
        if (painByNumberInfoBean != null) {
            painByNumberInfoBean.setEditHintCount(painByNumberInfoBean.getEditHintCount() + 1);
            GreenDaoUtils.updateAppInfoBean();
        }
    }

    /**
     * Listeners are removed before cancelling, so an end listener, such as the intro listener that
     * starts the loop, does not run on the way out.
     */
    private void stopAnimation(LottieAnimationView animationView) {
        if(animationView != null) {
            animationView.removeAllAnimatorListeners();
            animationView.cancelAnimation();
        }
    }

    /**
     * Shrinks the root from 1 up to 1.05 and then down through thirteen keyframes to 0 over 600
     * ms, while the background fades to 0 in 300 ms. dismiss runs at the end. If either view is
     * missing, it dismisses at once.
     */
    private void dismissWithAnimation() {
        if(rootLayout != null && bgView != null) {
            PropertyValuesHolder holderX = PropertyValuesHolder
                    .ofFloat("scaleX", 1f, 1.05f, 1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f,0f);
            PropertyValuesHolder holderY = PropertyValuesHolder
                    .ofFloat("scaleY", 1f, 1.05f, 1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f,0f);

            bgView.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .start();

            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(rootLayout,holderX,holderY);
            objectAnimator.setDuration(600);
            objectAnimator.start();
            // Adding the listener right after start still catches the end, because the end event
            // comes on a later frame.
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the listeners makes dismiss run once for this animator.
                    animation.removeAllListeners();
                    dismiss();
                }
            });
        } else {
            dismiss();
        }


    }

    /**
     * 奖励翻倍
     */
    public void showDoubleReward() {

        // Swaps the choice buttons for the single receive-double button, which is the only reward
        // action left in the doubled state.
        doubleButton.setVisibility(View.INVISIBLE);
        rewardText.setVisibility(View.INVISIBLE);
        receiveDoubleButton.setVisibility(View.VISIBLE);
        titleText.setText("奖励翻倍");

        // The loop view gets its doubled clip while hidden, and the intro view is made visible
        // again because the first intro listener hid it.
        loopAnimation.setVisibility(View.INVISIBLE);
        loopAnimation.setAnimation("lottie_best_week_double_2.json");
        introAnimation.setVisibility(View.VISIBLE);
        introAnimation.setAnimation("lottie_best_week_double_1.json");
        introAnimation.playAnimation();

        // This listener does not call removeAllAnimatorListeners() on the intro view, unlike the one set in initView.
        introAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                introAnimation.setVisibility(View.INVISIBLE);
                loopAnimation.setVisibility(View.VISIBLE);
                // The repeat count is reapplied here so the doubled loop also repeats forever.
                loopAnimation.setRepeatCount(ValueAnimator.INFINITE);
                loopAnimation.playAnimation();
            }
        });
    }
}
