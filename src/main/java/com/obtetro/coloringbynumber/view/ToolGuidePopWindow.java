/*
 * Shows a full-screen, transparent dialog that walks the user through four tips, each paired with
 * one page of a four-page ViewPager. Once the views are bound, a step button scales in after 2.4
 * s. Each tap fades the button out, advances stepIndex (capped at 3), updates the title and pages
 * the pager, then brings the button back or, at the last step, fades in a final text whose tap
 * dismisses the dialog. Any page selection also writes stepIndex and the title. onDismiss logs the
 * exit, cancels pending reveals, resets stepIndex and notifies completeListener.
 */
package com.obtetro.coloringbynumber.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.fragment.VideoGuideFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import app.popup.FixedSpeedScroller;
import app.popup.GuideAnimatorListener;

/**
 * Dialog 做引导页
 */
public class ToolGuidePopWindow extends DialogFragment {

    /**
     * Index of the current tip and page, kept within 0..3 by the tap handler, overwritten by
     * onPageSelected and reset to 0 in onDismiss.
     */
    public int stepIndex;
    public View stepView;
    /**
     * Runs the delayed reveal animations; onDismiss removes all of its pending callbacks so none
     * of them runs after the dialog closes.
     */
    public Handler handler = new Handler();
    public TextView titleView;
    public List<String> tips;
    /**
     * Read from the arguments, defaulting to true when the key is missing; it stays false when
     * there are no arguments. It also chooses the event type logged by reportGuideEvent.
     */
    public boolean showCloseBtn;
    public TextView stepTextView;
    public ViewPager viewPager;
    public ImageView closeButton;

    /**
     * Called once from each onDismiss, if one has been set through setCompleteListener.
     */
    public DismissCompleteListener completeListener;

    /**
     * 上报埋点事件
     */
    private void reportGuideEvent(String steps){
        // A visible close button is logged as "tapshow" and a hidden one as "firstshow". The steps
        // value names the moment, such as "showUI", "close1" to "close4" or "quit".
        String type = showCloseBtn ? "tapshow" : "firstshow";
        EventUtils.trackEvent(PaintByNumberApplication.getInstance(), "ShowGuide", "type", type, "steps", steps);
    }

    /**
     * Binds the views, wires the taps, schedules the first reveal, and sets up the pager and its
     * scroller; onViewCreated calls it.
     */
    private void initViews(View view) {
        stepView = view.findViewById(R.id.iv_step);
        viewPager = view.findViewById(R.id.view_pager);
        closeButton = view.findViewById(R.id.iv_close);
        titleView = view.findViewById(com.bytedance.sdk.open.aweme.R.id.tv_title);
        stepTextView = view.findViewById(R.id.tv_step);

        // The order of the tips must match the pager pages 0..3, because the same stepIndex
        // selects both.
        tips = new ArrayList<>();
        tips.add("选中数字对应区域会以深色展示");
        tips.add("点击数字对应区域上色");
        tips.add("两指打开可以放大涂色区域");
        tips.add("长按未涂色区域跳转到该颜色");

        stepIndex = 0;

        // Without arguments, no "showUI" event is sent and the close button keeps the visibility
        // set in the layout.
        if (getArguments() != null) {
            showCloseBtn = getArguments().getBoolean("showCloseBtn", true);
            // 上报埋点事件
            reportGuideEvent("showUI");
            closeButton.setVisibility(showCloseBtn ? View.VISIBLE : View.GONE);
        }

        titleView.setText(tips.get(stepIndex));

        closeButton.setOnClickListener(v -> dismissAllowingStateLoss());

        // The empty listener makes view_bg clickable, so taps on it are consumed there and do not
        // reach a parent's listener.
        view.findViewById(R.id.view_bg).setOnClickListener(v -> {
            // 捕获点击事件
        });

        view.findViewById(R.id.cl_root).setOnClickListener(v -> {
            // 点击阴影区域关闭弹窗
            dismissAllowingStateLoss();
        });

        // First reveal: the button starts invisible at half scale and grows to full size over 300
        // ms. The null check skips the animation if stepView is null when the delay ends.
        handler.postDelayed(() -> {
            if (stepView == null) {
                return;
            }
            // 2.4s 后放大出现
            stepView.setVisibility(View.VISIBLE);
            stepView.setAlpha(0.f);
            stepView.setScaleX(0.5f);
            stepView.setScaleY(0.5f);
            stepView.animate().alpha(1.f)
                    .scaleY(1.f)
                    .scaleX(1.f)
                    .setDuration(300)
                    .start();
        }, 2400);

        // Each accepted tap moves the guide forward by one step. Taps that
        // AppUtils.isFastRepeatClick() flags are dropped.
        stepView.setOnClickListener(v -> {
            if (AppUtils.isFastRepeatClick()) {
                return;
            }

            if (stepIndex > 3) {
                return;
            }

            // Resetting to full scale and alpha first makes the fade-out start from a known state,
            // even if a reveal was still running.
            stepView
                    .setScaleX(1.f);
            stepView
                    .setScaleY(1.f);
            stepView
                    .setAlpha(1.f);
            stepView
                    .animate()
                    .alpha(0.f)
                    .scaleY(0.5f)
                    .scaleX(0.5f)
                    .setDuration(200)
                    .setListener(new GuideAnimatorListener(this)).start();

            // 引导页点击事件埋点
            if (stepIndex == 0) {
                reportGuideEvent("close1");
            } else if (stepIndex == 1) {
                reportGuideEvent("close2");
            } else if (stepIndex == 2) {
                reportGuideEvent("close3");
            }

            // For example, 1 becomes 2. At 3 the increment gives 4, which is clamped back to 3, so
            // the title and page stay on the last tip.
            stepIndex++;
            if (stepIndex > 3) {
                stepIndex = 3;
            }
            titleView.setText(tips.get(stepIndex));
            if (viewPager != null) {
                viewPager.setCurrentItem(stepIndex,true);
            }


            // At the last step, stepTextView fades in over 1.5 s after the 2.4 s delay instead of
            // the step button coming back.
            if (stepIndex == 3) {
                handler.postDelayed(() -> {
                    if (stepTextView == null) {
                        return;
                    }
                    stepTextView.setVisibility(View.VISIBLE);
                    stepTextView.setAlpha(0.f);
                    stepTextView.animate().alpha(1.f)
                            .setDuration(1500)
                            .start();
                }, 2400);
            } else {
                handler.postDelayed(() -> {
                    if (stepView == null) {
                        return;
                    }
                    // 2.4s 后放大出现
                    stepView.setVisibility(View.VISIBLE);
                    stepView.setAlpha(0.f);
                    stepView.setScaleY(0.5f);
                    stepView.setScaleX(0.5f);
                    // setListener(null) clears the GuideAnimatorListener attached by the fade-out,
                    // because a ViewPropertyAnimator keeps its listener for later animations.
                    stepView.animate()
                            .alpha(1.f)
                            .scaleX(1.f)
                            .scaleY(1.f)
                            .setListener(null)
                            .setDuration(300)
                            .start();
                }, 2400);
            }
        });

        stepTextView.setOnClickListener(v -> {
            reportGuideEvent("close4");
            dismissAllowingStateLoss();
        });

        // Replaces ViewPager's private mScroller with a FixedSpeedScroller using an accelerating
        // interpolator. If the reflection fails, the stack trace is printed and the default
        // scroller stays in place.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            field.set(viewPager, scroller);

            //滚动速度
            scroller.setScrollDuration(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A limit of 4 keeps all four pages alive, so moving between steps never destroys a page.
        viewPager.setOffscreenPageLimit(4);
        // Behavior 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page is resumed. The child fragment manager ties the page fragments to this
        // dialog.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(),1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem alike, keeping stepIndex and the title in
                // step with the page. The size check guards the tips lookup.
                stepIndex = position;

                if(stepIndex < tips.size()){
                    titleView.setText(tips.get(stepIndex));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Passes showCloseBtn through the arguments Bundle so that initViews can read it.
     */
    public static ToolGuidePopWindow newInstance(boolean showCloseBtn) {
        Bundle bundle = new Bundle();
        ToolGuidePopWindow fragment = new ToolGuidePopWindow();
        bundle.putBoolean("showCloseBtn", showCloseBtn);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static accessors that let other classes holding a window instance read or change its state;
     * setStepIndex returns the value it stored.
     */
    public static int getStepIndex(ToolGuidePopWindow window) {
        return window.stepIndex;
    }

    public static int setStepIndex(ToolGuidePopWindow window, int stepIndex) {
        window.stepIndex = stepIndex;
        return stepIndex;
    }

    public static List<String> getTips(ToolGuidePopWindow window) {
        return window.tips;
    }

    public static TextView getTitleView(ToolGuidePopWindow window) {
        return window.titleView;
    }

    public static View getStepView(ToolGuidePopWindow window) {
        return window.stepView;
    }

    /**
     * Supplies exactly four pages, VideoGuideFragment.newInstance(0..3), one for each tip.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return VideoGuideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    public interface DismissCompleteListener {
        void onComplete();
    }

    public void setCompleteListener(DismissCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * requestFeature must run before super.onActivityCreated, which puts the view into the dialog.
     * The transparent background and MATCH_PARENT layout then make the dialog a full-screen
     * overlay. Returns early when there is no dialog or window.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if(getDialog() == null || getDialog().getWindow() == null){
            return;
        }
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pop_tool_guide, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // 退出上报埋点事件
        reportGuideEvent("quit");
        // Resetting stepIndex and removing the handler callbacks happen before the listener is
        // notified, so no delayed animation touches the views after dismissal.
        stepIndex = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (completeListener != null) {
            completeListener.onComplete();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            if (getClass().getSuperclass() != null) {
                // Sets DialogFragment's private mDismissed and mShownByMe flags by reflection, as
                // the framework's show would, because this override builds its own transaction.
                // Failures are printed and ignored.
                Field dismissedField = getClass().getSuperclass().getDeclaredField("mDismissed");
                Field showShowByMeField = getClass().getSuperclass().getDeclaredField("mShownByMe");
                dismissedField.setAccessible(true);
                showShowByMeField.setAccessible(true);
                dismissedField.setBoolean(this, false);
                showShowByMeField.setBoolean(this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing with state loss allowed means showing after the host has saved its state does
        // not throw.
        ft.commitAllowingStateLoss();
    }

}
