/*
 * Shows a full-screen age picker that grants a one-time reward. The constructor pairs six labelled
 * text views, six hidden border views and six AgeOption entries by list index. Tapping a label
 * only marks it selected and turns the confirm button active. Confirming with nothing selected
 * flashes all borders. Confirming with a selection records the choice, credits the reward to the
 * stored app info bean and reshows this same window with a gift view. selectedView is the state
 * that selection and confirmation share.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.util.GameConfig;

/**
 * 年龄选择
 */
public class AgeSelectPopup extends PopupWindow implements View.OnClickListener {

    public Context context;

    public AgeSelectPopup(Context context){
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_age_sel, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);

        view.findViewById(R.id.age_sel_cancel_iv).setOnClickListener(v -> {
            dismiss();
        });

        // Text views, borders and ageOptions are matched purely by position, so all three lists
        // must keep the same order and length. borderViews and ageOptions are already empty lists
        // here, even though they are declared below the constructor, because field initializers
        // run before the constructor body.
        List<TextView> textViews = new ArrayList<>(6);
        textViews.add(view.findViewById(R.id.age_seg_1_tv));
        textViews.add(view.findViewById(R.id.age_seg_2_tv));
        textViews.add(view.findViewById(R.id.age_seg_3_tv));
        textViews.add(view.findViewById(R.id.age_seg_4_tv));
        textViews.add(view.findViewById(R.id.age_seg_5_tv));
        textViews.add(view.findViewById(R.id.age_seg_6_tv));
        borderViews.add(view.findViewById(R.id.border_1));
        borderViews.add(view.findViewById(R.id.border_2));
        borderViews.add(view.findViewById(R.id.border_3));
        borderViews.add(view.findViewById(R.id.border_4));
        borderViews.add(view.findViewById(R.id.border_5));
        borderViews.add(view.findViewById(R.id.border_6));

        // Borders start fully transparent and only become visible while playBorderAnimation runs.
        for(View borderView: borderViews){
            borderView.setAlpha(0);
        }
        // 奖励类型：1 为提示道具，2 为自动画笔
        ageOptions.add(new AgeOption("55岁以上", 2, 2, 5));
        // Options run from the oldest band to the youngest, so resultCode is 5 minus the list
        // index (index 0 gives 5, index 5 gives 0), and the first text view shows the oldest band.
        // All six grant two items, alternating between the two reward types.
        ageOptions.add(new AgeOption("45-54岁", 1, 2, 4));
        ageOptions.add(new AgeOption("35-44岁", 2, 2, 3));
        ageOptions.add(new AgeOption("25-34岁", 1, 2, 2));
        ageOptions.add(new AgeOption("15-24岁", 2, 2, 1));
        ageOptions.add(new AgeOption("15岁以下", 1, 2, 0));

        // Copying each text view's id into its option lets confirmAge find the chosen option from
        // selectedView alone.
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setText(ageOptions.get(i).label);
            textViews.get(i).setOnClickListener(this);
            ageOptions.get(i).viewId = textViews.get(i).getId();
        }

        confirmView = view.findViewById(R.id.age_sel_confirm_tv);
        confirmView.setOnClickListener(this);

        // Confirm starts with the gray background; selectOption swaps it for the active one on the
        // first pick.
        confirmView.setBackgroundResource(R.drawable.rateus_gray_bg);
    }

    /**
     * Null until the first tap on an age label; onClick uses null to choose between flashing the
     * borders and confirming.
     */
    public View selectedView;
    public View confirmView;
    public List<View> borderViews = new ArrayList<>(6);
    public List<AgeOption> ageOptions = new ArrayList<>(6);

    /**
     * Only reached with a selected view. The age index is set and the popup dismissed first. Then,
     * for an Activity context, events are tracked, the reward is added to the app info bean and
     * stored, and this window is reshown with the gift view.
     */
    private void confirmAge(){
        // The value written is the constant 1 for every option, and it is written before the
        // context check.
        GameConfig.setAgeIndex(1);
        dismiss();

        AgeOption option = null;
        // Linear match of the selected view's id against the ids stored in the constructor; option
        // stays null only if selectedView is not one of the six labels.
        for (int i = 0; i < ageOptions.size(); i++) {
            if(selectedView.getId() == ageOptions.get(i).viewId){
                option = ageOptions.get(i);
                break;
            }
        }
        if(option != null){
            if(context instanceof Activity) {
                // The age band is reported as its resultCode; for example, choosing "25-34岁" sends
                // result 2.
                EventUtils.trackEvent(context,"AgeSelect","result", option.resultCode);

                EventUtils.trackEvent(context, "GetItem",
                        "reason", 3,
                        "type", option.rewardType,
                        "num", option.rewardCount
                );

                View popGiftView = LayoutInflater.from(context).inflate(R.layout.pop_age_sel_gift, null);
                ImageView bgIv = popGiftView.findViewById(R.id.age_sel_gift_iv);
                TextView tipTv = popGiftView.findViewById(R.id.age_sel_gift_tv);
                int rewardCount = option.rewardCount;
                // Example: "45-54岁" (type 1, count 2) raises the hint count by 2 and shows
                // "提示道具x2"; any type other than 1 goes to the brush count instead. The bean is
                // changed in place and updateAppInfoBean then persists it.
                PainByNumberInfoBean painByNumberInfoBean = GreenDaoUtils.queryAppInfoBean();
                if(option.rewardType == 1) {
                    painByNumberInfoBean.setEditHintCount(painByNumberInfoBean.getEditHintCount() + rewardCount);
                    bgIv.setImageResource(R.drawable.age_gift_find);
                    tipTv.setText(String.format("提示道具x%s", rewardCount));
                } else{
                    painByNumberInfoBean.setToolBrushCount(painByNumberInfoBean.getToolBrushCount() + rewardCount);
                    bgIv.setImageResource(R.drawable.age_gift_brush);
                    tipTv.setText(String.format("自动画笔x%s", rewardCount));
                }
                GreenDaoUtils.updateAppInfoBean();
                // The window was dismissed at the top of this method, so swapping the content view
                // and calling showAtLocation below reopens the same window with the gift layout;
                // the gift button closes it for good.
                setContentView(popGiftView);
                popGiftView.findViewById(R.id.age_sel_gift_get_tv).setOnClickListener(v->{
                    dismiss();
                });

                // Posts a MessageEvent with code 1018 on the default EventBus, after the counts
                // have been saved.
                EventBus.getDefault().post(new MessageEvent<>(1018));

                showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }

    private void selectOption(View view){
        // Re-tapping the current selection does nothing.
        if(selectedView == view){
            return;
        }

        // A null previous selection means this is the first pick, which is the only moment the
        // confirm button switches to its active background.
        if(selectedView != null){
            selectedView.setSelected(false);
        } else{
            confirmView.setBackgroundResource(R.drawable.age_sel_confirm_bg);
        }
        view.setSelected(true);
        selectedView = view;
    }

    private void playBorderAnimation(){
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>(6);
        for (View view : borderViews) {
            // Each border fades 0 → 1 → 0; with the 500 ms duration set below, all six peak
            // together at about 250 ms. This runs when confirm is pressed with no selection.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1f, 0);
            animatorList.add(objectAnimator);
        }
        animatorSet.setDuration(500);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        // The six age labels only change the selection; the confirm button either flashes the
        // borders or finishes via confirmAge.
        switch (v.getId()){
            case R.id.age_seg_1_tv:
            case R.id.age_seg_2_tv:
            case R.id.age_seg_3_tv:
            case R.id.age_seg_4_tv:
            case R.id.age_seg_5_tv:
            case R.id.age_seg_6_tv:
                selectOption(v);
                break;
            case R.id.age_sel_confirm_tv:
                if(selectedView == null){
                    playBorderAnimation();
                } else{
                    confirmAge();
                }
                break;
        }
    }

    /**
     * One age band: its label, the reward it grants (type and count), the code reported to
     * analytics, and the id of the text view it is bound to, which stays 0 until the constructor
     * sets it.
     */
    public static class AgeOption {
        public String label;
        public int rewardType;
        public int rewardCount;

        public int resultCode;

        public int viewId;

        public AgeOption(String label, int rewardType, int rewardCount, int resultCode) {
            this.label = label;
            this.rewardType = rewardType;
            this.rewardCount = rewardCount;
            this.resultCode = resultCode;
        }
    }
}
