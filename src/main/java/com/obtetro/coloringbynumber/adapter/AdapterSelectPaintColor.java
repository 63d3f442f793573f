/*
 * Draws the row of paint-color buttons in a color-by-number picker and animates each row as its
 * state changes. convert sets each entry's counts, color and id on its button, and marks the entry
 * whose circle id equals selectedId. Once an entry's paint count reaches its total, convert slides
 * and fades its row out. Gift rows pulse and shine, and stay in step because this adapter listens
 * to each gift row's looping star animation. A skin change swaps the shared texture shader and
 * rebinds every row.
 */
package com.obtetro.coloringbynumber.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.view.LightingView;
import com.obtetro.coloringbynumber.view.NewToolCircleImageView;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import skinning.Skinnable;

import t4.PaintColorList;

import app.util.AppUtils;
import app.util.AppLog;

import listener.AnimationCallback;

/**
 * Implements Animator.AnimatorListener so it can be attached to gift rows' star animations, and
 * Skinnable so skin changes reach applySkin and removeSkin.
 */
public class AdapterSelectPaintColor extends BaseQuickAdapter<PaintColorList.BlockEntry, BaseViewHolder>
        implements Animator.AnimatorListener, Skinnable {
    /**
     * Circle id of the chosen color; convert compares each entry's circle id with it to set
     * selection and the gift star scale.
     */
    public int selectedId;
    /**
     * Stored for callers; in this class only its getter and setter touch it, as with paintCount.
     */
    public int clickPosition;
    /**
     * When true, a completed row uses the short slide-and-fade and never notifies the listener.
     */
    public boolean reverseAnimation = false;
    /**
     * When false, a completed row gets no exit animation and no reset.
     */
    public boolean animationEnabled = true;
    /**
     * Told when a completed row's exit animation starts and ends; may be null.
     */
    public AnimationCallback listener;
    public int paintCount;
    public int totalCount;

    /**
     * Built once in the constructor and shared by every animator this adapter creates.
     */
    public PropertyValuesHolder scaleXHolder, scaleYHolder;
    public PropertyValuesHolder translationYHolder, alphaHolder;
    public PropertyValuesHolder shortTranslationYHolder, shortAlphaHolder;

    /**
     * Null means buttons draw untextured; set by applySkin and cleared by removeSkin.
     */
    public BitmapShader textureShader;
    /**
     * Only the most recently bound gift row's animator and overlay are kept, so the star listener
     * callbacks act on that row alone.
     */
    public ObjectAnimator scaleAnimator;
    public LightingView lightingView;

    public AdapterSelectPaintColor(@Nullable List<PaintColorList.BlockEntry> data, int totalCount) {
        super(R.layout.adapter_new_tool_color, data);
        this.totalCount = totalCount;
        // Scales up to 1.2 and back within one run of the one-second animator.
        scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f);
        scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f);
        // Example: if dpToPx returns 66, round(132) = 132, then -132 × 1.3 / 3 × 2 = -114.4, so
        // rows rise by 114.4 pixels.
        float distance = -(float) Math.round(AppUtils.dpToPx(AppUtils.getApplication(), 22f) * 2f) * 1.3f /3f*2;
        // The five keyframes are evenly spaced, so the row reaches the full offset a quarter of
        // the way through the animation fraction and then holds there for the rest of the 1500 ms
        // gift exit.
        translationYHolder = PropertyValuesHolder.ofFloat("translationY",
                0f, distance, distance, distance, distance);
        alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 0f, 0f, 0f);
        shortTranslationYHolder = PropertyValuesHolder.ofFloat("translationY", 0f, distance);
        shortAlphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, PaintColorList.BlockEntry item) {
        // -1 means the holder has no adapter position; the item keeps its last known position
        // then.
        if (holder.getAdapterPosition() != -1){
            item.position = holder.getAdapterPosition();
        }
        NewToolCircleImageView paintBtn = holder.getView(R.id.color_iv);
        RelativeLayout paintLayout = holder.getView(R.id.fl_color);
        holder.addOnClickListener(R.id.click_color);
        paintBtn.setTotalCount(item.getTotalCount());
        paintBtn.setPaintCount(item.getPaintCount());
        paintBtn.setCircleId(item.getCircleId());
        paintBtn.setCircleColor(item.getCircleColor());
        paintBtn.setShader(textureShader);
        if (selectedId == item.getCircleId()) {
            paintBtn.setSelected(true);
        } else {
            paintBtn.setSelected(false);
        }

        LightingView lightingOverlay = holder.getView(R.id.lighting_view);
        LottieAnimationView starView = holder.getView(R.id.star_lottie);
        // On API 21 and 22 only, the star animation is forced to software rendering.
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            starView.setRenderMode(RenderMode.SOFTWARE);
        }
        if (item.isGift()) {
            // The selected gift row skips the pulse; its star is held at 1.2 scale below instead.
            if (selectedId != item.getCircleId()) {
                scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(paintLayout, scaleXHolder, scaleYHolder);
                scaleAnimator.setDuration(1000);
                scaleAnimator.start();
            }
            lightingOverlay.setVisibility(View.VISIBLE);
            lightingOverlay.startShine();
            this.lightingView = lightingOverlay;
            starView.setVisibility(View.VISIBLE);

            if (selectedId == item.getCircleId()) {
                starView.setScaleX(1.2f);
                starView.setScaleY(1.2f);
            } else {
                starView.setScaleX(1.0f);
                starView.setScaleY(1.0f);
            }
            starView.setAnimation("lottie_gift_star_small.json");
            starView.setRepeatMode(LottieDrawable.RESTART);
            starView.setRepeatCount(LottieDrawable.INFINITE);
            // With this adapter as a listener, onAnimationRepeat restarts the pulse and the shine
            // each time the star loops.
            starView.addAnimatorListener(this);
            starView.playAnimation();
        } else {
            // A recycled view may still hold gift state, so the shine stops and the star is
            // cancelled. Listeners are removed first, so cancelling does not trigger
            // onAnimationCancel and stop the remembered gift row's pulse.
            lightingOverlay.stopShine();
            lightingOverlay.setVisibility(View.GONE);
            if (starView.isAnimating()) {
                starView.removeAllAnimatorListeners();
                starView.cancelAnimation();
            }
            starView.setVisibility(View.GONE);
        }
        // A color counts as complete once its paint count equals its total count.
        if (item.getPaintCount() == item.getTotalCount()) {
            if (animationEnabled) {
                if (reverseAnimation) {
                    if (shortTranslationYHolder != null && shortAlphaHolder != null) {
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(paintLayout,
                                shortTranslationYHolder,
                                shortAlphaHolder);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                } else {
                    if (translationYHolder != null && shortTranslationYHolder != null
                            && alphaHolder != null && shortAlphaHolder != null && paintLayout != null) {
                        // Gift rows take the five-keyframe holders over 1500 ms; other rows take
                        // the two-keyframe holders over 500 ms.
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(paintLayout,
                                item.isGift() ? translationYHolder : shortTranslationYHolder,
                                item.isGift() ? alphaHolder : shortAlphaHolder);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(item.isGift() ? 1500 : 500);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The position is re-read when the animation ends because the row
                                // may have moved or detached by then; a negative position skips
                                // the callback.
                                if (listener != null && holder.getAdapterPosition() >= 0) {
                                    listener.onCompleteAnimationEnd(holder.getAdapterPosition(), item.getCircleId());
                                }
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (listener != null) {
                                    listener.onCompleteAnimationStart();
                                }
                            }
                        });
                        animator.start();
                    }
                }
            }
        } else {
            //避免复用
            paintLayout.setAlpha(1);
            paintLayout.setTranslationY(0);
            paintLayout.setScaleX(1);
            paintLayout.setScaleY(1);
            // Selected buttons are scaled up; all others return to normal size.
            if (paintBtn.isSelected()) {
                paintBtn.scaleUp();
            } else {
                paintBtn.resetScale();
            }
        }
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public int getPaintCount() {
        return paintCount;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public void setReverseAnimation(boolean reverseAnimation) {
        this.reverseAnimation = reverseAnimation;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

    public void setPaintCount(int paintCount) {
        this.paintCount = paintCount;
    }


    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // A null texture leaves the current shader and rows untouched.
        Bitmap texture = SkinHelper.getInstance().getSkinBitmap("texture");
        if (texture != null) {
            // CLAMP extends the bitmap's edge pixels beyond its bounds instead of repeating it.
            textureShader = new BitmapShader(texture,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            // Rebinding runs convert on every visible row, which passes the new shader to each
            // button.
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeSkin() {
        // Rebinding every row passes the null shader to each button, so they draw untextured.
        textureShader = null;
        notifyDataSetChanged();
    }


    /**
     * 礼物开始动画
     * @param startAdapterPosition 礼物开始位置
     */
    public void startGiftAnimation(int startAdapterPosition) {
        // Position 0 is shifted to 1, so asking for 0 marks the second entry; any other value is
        // used as given.
        int position = startAdapterPosition == 0 ? 1 : startAdapterPosition;
        try {
            AppLog.logError("礼物开始位置_position=" + position);
            // Any exception, such as an out-of-range index, is caught and discarded, and no entry
            // is marked.
            getData().get(position).setGift(true);
            notifyItemChanged(position);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Stops the shine and pulse of the remembered gift row only, whichever star was cancelled.
        if (lightingView != null) {
            lightingView.stopShine();
        }

        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Runs on every loop of a star animation this adapter listens to, restarting the
        // one-second pulse and the shine of the remembered gift row.
        if (scaleAnimator != null) {
            scaleAnimator.start();

        }

        if (lightingView != null) {
            lightingView.startShine();
        }
    }


}
