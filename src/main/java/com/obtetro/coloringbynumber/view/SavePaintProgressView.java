/*
 * Draws a progress indicator in several stages. A circle fades in and drops to the middle of the
 * lower half, then widens into a bar with rounded ends and a thin track. While setProgress feeds
 * it, the bar shows a percentage. Once progress reaches 98, it shrinks back to a circle that rises
 * and fades out. Each stage is a ValueAnimator whose update listener rewrites the shared RectF
 * fields, the paint alpha or translateMatrix, then invalidates, and onDraw chooses what to draw
 * from five visibility flags. The stages chain through end callbacks: startFadeIn leads to
 * startReverseAnimation, and setProgress leads to startCompleteAnimation and then startFadeOut,
 * with ProgressListener told at each boundary.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class SavePaintProgressView extends View {

    /**
     * Set in onSizeChanged, and every geometry expression reads them, so they are 0 until the
     * first layout.
     */
    public int viewWidth, viewHeight;
    public ProgressListener listener;
    /**
     * fillPaint draws the circle and the rounded bar, and the fade animators drive its alpha.
     * progressPaint fills the done part of the track and whitePaint fills the rest.
     */
    public Paint fillPaint, progressPaint, percentPaint, whitePaint, finishTextPaint;
    /**
     * leftArcRect and rightArcRect bound the half-discs at the bar's ends, and centerRect bounds
     * the body between them. progressRect and remainderRect are the done and remaining parts of
     * the track. The first three stay null until onSizeChanged, so the view must be laid out
     * before any animation frame touches them.
     */
    public RectF leftArcRect, rightArcRect, centerRect, progressRect, remainderRect;
    /**
     * Percentage from 0 to 100; setProgress rejects anything outside that range.
     */
    public int progress = 0;
    /**
     * Durations in milliseconds for the fade, the shape morph and the finishing track.
     */
    public int fadeDuration = 500, arcDuration = 500, progressDuration = 400;
    /**
     * Track thickness in raw pixels; unlike offsetPx it is not converted from dp.
     */
    public int progressBarHeight = 5;
    /**
     * halfHeight is viewHeight / 2, and the bar fills the lower half from halfHeight to
     * viewHeight. offsetPx is both the circle's radius and the half-size of the square the bar
     * collapses to, so the circle and the collapsed bar line up.
     */
    public float halfHeight, offsetPx;
    public String finishText;

    /**
     * circleVisible and arcVisible select the stage, remainderVisible and finishVisible add
     * overlays inside the arc stage, and progressVisible draws the live bar only when both stage
     * flags are off.
     */
    public boolean circleVisible = false, arcVisible = false, remainderVisible = false, finishVisible = false,
            progressVisible = false;
    /**
     * Holds only a vertical translation, applied to the canvas while the circle is drawn; the fade
     * animators move it between 0 and 3 * viewHeight / 4 - offsetPx.
     */
    public Matrix translateMatrix;
    public ValueAnimator fadeInAnimator, reverseArcAnimator, arcAnimator, progressAnimator, reverseProgressAnimator,
            fadeOutAnimator;
    /**
     * Delay in milliseconds before the white track starts growing, so it appears after the bar has
     * begun to widen.
     */
    public int progressStartDelay = 300;

    /**
     * Converts dp to pixels for this display and truncates toward zero, so 10dp at density 2.0
     * gives 20.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initPaints(Context context) {
        finishText = context.getString(R.string.string_finish);
        translateMatrix = new Matrix();
        // Radius of the circle and half-size of the collapsed square; see the field.
        offsetPx = dpToPx(10);
        RectF hintRect = new RectF(0, 0, 0, 0);
        // Starts empty; updateProgressBounds or the finishing animator sets its bounds before it
        // is drawn.
        progressRect = hintRect;
        remainderRect = new RectF(0, 0, 0, 0);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#88d7ff"));
        fillPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#1b7cad"));
        progressPaint.setStyle(Paint.Style.FILL);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.parseColor("#ffffff"));
        whitePaint.setStyle(Paint.Style.FILL);

        percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentPaint.setColor(Color.parseColor("#1b7cad"));
        percentPaint.setTextSize(spToPx(14));
        // Center alignment makes the x given to drawText the text's midpoint, which onDraw sets to
        // viewWidth / 2.
        percentPaint.setTextAlign(Paint.Align.CENTER);

        finishTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishTextPaint.setColor(Color.parseColor("#1b7cad"));
        finishTextPaint.setTextSize(spToPx(14));
        finishTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * sp转px
     */
    private int spToPx(int sp) {
        // Same as dpToPx but uses the sp unit, so the 14sp labels follow the system font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Recomputes the split from the current progress on each live draw. The track runs from
     * halfHeight / 2 to viewWidth - halfHeight / 2, the centers of the end half-discs, at y 7 *
     * halfHeight / 4, the middle of the bar's lower half. For a 300 x 100 view (halfHeight 50) at
     * 40%, the done part ends at 250 / 100 * 40 + 25 = 125 and the remainder spans 125 to 275. At
     * 100% the remainder has zero width.
     */
    private void updateProgressBounds() {
        progressRect.left = halfHeight / 2;
        progressRect.top = 7 * halfHeight / 4 - progressBarHeight / 2f;
        progressRect.right = (viewWidth - halfHeight) / 100f * getProgress() + halfHeight / 2f;
        // Written differently from top, but equals 7 * halfHeight / 4 + progressBarHeight / 2.
        progressRect.bottom = 3 * halfHeight / 4 + progressBarHeight / 2f + halfHeight;

        remainderRect.left = progressRect.right;
        remainderRect.right = viewWidth - halfHeight / 2;
        remainderRect.top = 3 * halfHeight / 4 - progressBarHeight / 2f + halfHeight;
        remainderRect.bottom = 7 * halfHeight / 4 + progressBarHeight / 2f;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Listeners are removed before each cancel because cancel delivers onAnimationEnd. Without
     * this, an end callback would chain into the next stage; for example, fade-in ending would
     * start startReverseAnimation.
     */
    public void reset() {
        listener = null;
        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllListeners();
            fadeInAnimator.cancel();
        }
        if (reverseArcAnimator != null) {
            reverseArcAnimator.removeAllListeners();
            reverseArcAnimator.cancel();
        }
        if (reverseProgressAnimator != null) {
            reverseProgressAnimator.removeAllListeners();
            reverseProgressAnimator.cancel();
        }
        if (arcAnimator != null) {
            arcAnimator.removeAllListeners();
            arcAnimator.cancel();
        }
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
        }
        circleVisible = false;
        arcVisible = false;
        remainderVisible = false;
        finishVisible = false;
        progressVisible = false;
        // Zeroing lets the next setProgress of 98 or more count as a fresh crossing.
        progress = 0;
        invalidate();
    }

    /**
     * Two animators start together. The first morphs the full bar back into a 2 * offsetPx square
     * centered at (viewWidth / 2, 3 * viewHeight / 4), where the circle sits, and then starts
     * startFadeOut. The second collapses a full-width done track toward the center while the
     * finish label shrinks away.
     */
    public void startCompleteAnimation() {
        circleVisible = false;
        // With arcVisible true, the live-progress branch in onDraw stops drawing.
        arcVisible = true;
        // Start values equal the bounds left by startReverseAnimation, so the shape does not jump.
        // At the end, centerRect has zero width at the center.
        PropertyValuesHolder centerRectLeftHolder = PropertyValuesHolder.ofFloat("left", halfHeight / 2, viewWidth / 2f);
        PropertyValuesHolder centerRectRightHolder = PropertyValuesHolder.ofFloat("right", viewWidth - halfHeight / 2f, viewWidth / 2f);
        PropertyValuesHolder centerRectTopHolder = PropertyValuesHolder.ofFloat("top", halfHeight, 3 * viewHeight / 4f - offsetPx);
        PropertyValuesHolder centerRectBottomHolder = PropertyValuesHolder.ofFloat("bottom", viewHeight, 3 * viewHeight / 4f + offsetPx);
        PropertyValuesHolder arcLeftLeftHolder = PropertyValuesHolder.ofFloat("arcLeftLeft", 0f, viewWidth / 2f - offsetPx);
        PropertyValuesHolder arcLeftTopHolder = PropertyValuesHolder.ofFloat("arcLeftTop", halfHeight, 3 * viewHeight / 4f - offsetPx);
        PropertyValuesHolder arcLeftRightHolder = PropertyValuesHolder.ofFloat("arcLeftRight", halfHeight, viewWidth / 2f + offsetPx);
        PropertyValuesHolder arcLeftBottomHolder = PropertyValuesHolder.ofFloat("arcLeftBottom", viewHeight, 3 * viewHeight / 4f + offsetPx);
        PropertyValuesHolder arcRightLeftHolder = PropertyValuesHolder.ofFloat("arcRightLeft", viewWidth - halfHeight, viewWidth / 2f - offsetPx);
        PropertyValuesHolder arcRightTopHolder = PropertyValuesHolder.ofFloat("arcRightTop", halfHeight, 3 * viewHeight / 4f - offsetPx);
        PropertyValuesHolder arcRightRightHolder = PropertyValuesHolder.ofFloat("arcRightRight", viewWidth, viewWidth / 2f + offsetPx);
        PropertyValuesHolder arcRightBottomHolder = PropertyValuesHolder.ofFloat("arcRightBottom", viewHeight, 3 * viewHeight / 4f + offsetPx);

        // The update listener reads each holder by its name, so a key must match exactly. An
        // unknown name gives null and the float cast fails.
        arcAnimator = ValueAnimator.ofPropertyValuesHolder(centerRectLeftHolder, centerRectRightHolder, centerRectTopHolder, centerRectBottomHolder, arcLeftLeftHolder, arcLeftTopHolder, arcLeftRightHolder, arcLeftBottomHolder, arcRightLeftHolder, arcRightTopHolder, arcRightRightHolder, arcRightBottomHolder);
        arcAnimator.setDuration(arcDuration);
        arcAnimator.addUpdateListener(animation -> {
            centerRect.left = (float) animation.getAnimatedValue("left");
            centerRect.top = (float) animation.getAnimatedValue("top");
            centerRect.right = (float) animation.getAnimatedValue("right");
            centerRect.bottom = (float) animation.getAnimatedValue("bottom");

            leftArcRect.left = (float) animation.getAnimatedValue("arcLeftLeft");
            leftArcRect.top = (float) animation.getAnimatedValue("arcLeftTop");
            leftArcRect.right = (float) animation.getAnimatedValue("arcLeftRight");
            leftArcRect.bottom = (float) animation.getAnimatedValue("arcLeftBottom");

            rightArcRect.left = (float) animation.getAnimatedValue("arcRightLeft");
            rightArcRect.top = (float) animation.getAnimatedValue("arcRightTop");
            rightArcRect.right = (float) animation.getAnimatedValue("arcRightRight");
            rightArcRect.bottom = (float) animation.getAnimatedValue("arcRightBottom");
            invalidate();
        });
        arcAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fade-out begins only once the shape is circle-sized.
                startFadeOut();
            }
        });
        arcAnimator.start();

        PropertyValuesHolder progressRectLeftHolder = PropertyValuesHolder.ofFloat("progressLeft", halfHeight / 2, viewWidth / 2f);
        PropertyValuesHolder progressRectRightHolder = PropertyValuesHolder.ofFloat("progressRight", viewWidth - halfHeight / 2f, viewWidth / 2f);
        PropertyValuesHolder textSizeHolder = PropertyValuesHolder.ofFloat("textSize", spToPx(14), 0);
        // Uses progressDuration (400) rather than arcDuration (500), so it finishes before the
        // morph.
        progressAnimator = ValueAnimator.ofPropertyValuesHolder(progressRectLeftHolder, progressRectRightHolder, textSizeHolder);
        progressAnimator.setDuration(progressDuration);
        progressAnimator.addUpdateListener(animation -> {
            progressRect.left = (float) animation.getAnimatedValue("progressLeft");
            progressRect.top = 7 * halfHeight / 4 - progressBarHeight / 2f;
            progressRect.right = (float) animation.getAnimatedValue("progressRight");
            progressRect.bottom = 7 * halfHeight / 4 + progressBarHeight / 2f;
            // The size reaches 0 at the end and stays there until the next run's first frame sets
            // it again.
            finishTextPaint.setTextSize((float) animation.getAnimatedValue("textSize"));
            invalidate();
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Replaces the live bar with the finish overlay, which is the full done track plus
                // the label, drawn in the arc branch.
                remainderVisible = false;
                finishVisible = true;
                progressVisible = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                remainderVisible = false;
                finishVisible = false;
            }
        });
        progressAnimator.start();
    }

    /**
     * The circle moves from the bar's middle back up until its center is at offsetPx while
     * fillPaint fades to transparent. fillPaint keeps alpha 0 afterwards until startFadeIn raises
     * it again.
     */
    private void startFadeOut() {
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofInt("alpha", 255, 0);
        // Starts where the fade-in translation ended.
        PropertyValuesHolder translateValuesHolder = PropertyValuesHolder.ofFloat("translate", 3 * viewHeight / 4f - offsetPx, 0f);
        fadeOutAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, translateValuesHolder);
        fadeOutAnimator.setDuration(fadeDuration);
        fadeOutAnimator.addUpdateListener(animation -> {
            fillPaint.setAlpha((int) animation.getAnimatedValue("alpha"));
            translateMatrix.setTranslate(0, (float) animation.getAnimatedValue("translate"));
            invalidate();
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Switches back to the circle branch. arcVisible goes off so the collapsed square
                // is not drawn as well.
                circleVisible = true;
                arcVisible = false;
                remainderVisible = false;
                if (listener != null) {
                    listener.onFadeOutStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFadeOutEnd();
                }
            }
        });
        fadeOutAnimator.start();
    }

    public SavePaintProgressView(Context context) {
        this(context, null);
    }

    public SavePaintProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePaintProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Paints and the matrix exist from construction; the size-dependent rects wait for
        // onSizeChanged.
        initPaints(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (circleVisible) {
            // Moves the circle drawn at y = offsetPx down by the animated amount. For viewHeight
            // 100 at the end of fade-in, its center lands at 75 - offsetPx + offsetPx = 75.
            canvas.setMatrix(translateMatrix);
            canvas.drawCircle(viewWidth / 2f, offsetPx, offsetPx, fillPaint);
        }
        if (arcVisible) {
            // With useCenter true these are filled half-discs. Starting at 90 degrees (straight
            // down, since y grows downward) and sweeping 180 clockwise covers the left half;
            // starting at -90 covers the right half.
            canvas.drawArc(leftArcRect, 90, 180, true, fillPaint);
            canvas.drawArc(rightArcRect, -90, 180, true, fillPaint);
            canvas.drawRect(centerRect, fillPaint);
            // Set while startReverseAnimation grows the white track.
            if (remainderVisible) {
                canvas.drawRect(remainderRect, whitePaint);
            }
            if (finishVisible) {
                canvas.drawRect(progressRect, progressPaint);
                canvas.drawText(finishText, viewWidth / 2f, halfHeight + halfHeight / 2f, finishTextPaint);
            }
        }
        if (progressVisible && !arcVisible && !circleVisible) {
            canvas.drawArc(leftArcRect, 90, 180, true, fillPaint);
            canvas.drawArc(rightArcRect, -90, 180, true, fillPaint);
            canvas.drawRect(centerRect, fillPaint);
            // Bounds are rebuilt at draw time, so each frame reflects the latest progress.
            updateProgressBounds();
            canvas.drawRect(progressRect, progressPaint);
            canvas.drawRect(remainderRect, whitePaint);
            // Baseline at 3 * viewHeight / 4, the vertical middle of the bar.
            canvas.drawText(getProgress() + "%", viewWidth / 2f, halfHeight + halfHeight / 2f, percentPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rects are created only when null. A later size change updates the sizes but leaves
        // existing rects as they are until an animation rewrites them. For 300 x 100 the initial
        // bounds are left arc 0..50, right arc 250..300 and body 25..275, all spanning y 50..100.
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        halfHeight = viewHeight / 2f;
        if (leftArcRect == null) {
            leftArcRect = new RectF(0, halfHeight, halfHeight, viewHeight);
        }
        if (rightArcRect == null) {
            rightArcRect = new RectF(w - halfHeight, halfHeight, w, viewHeight);
        }
        if (centerRect == null) {
            centerRect = new RectF(halfHeight / 2, halfHeight, w - halfHeight / 2f, viewHeight);
        }
    }

    /**
     * Values outside 0..100 are dropped with no effect. Only the first accepted value of 98 or more
     * since reset or startFadeIn starts the closing sequence.
     */
    public void setProgress(int progress) {
        if (progress > 100 || progress < 0) {
            return;
        }
        int previous = this.progress;
        this.progress = progress;
        invalidate();
        // Fires on each call that takes progress from below 98 to 98 or more. 97 then 99 starts
        // it, 99 then 100 does not, and a drop below 98 followed by a rise starts it again.
        if (progress >= 98 && previous < 98) {
            startCompleteAnimation();
        }
    }

    /**
     * The circle appears at the top, fades from transparent to opaque and moves down to the bar's
     * middle; the end callback then switches to the arc stage and starts startReverseAnimation.
     * The listener is kept for later stages and may be null.
     */
    public void startFadeIn(ProgressListener progressListener) {
        listener = progressListener;
        circleVisible = true;
        arcVisible = false;
        // Zeroed without a redraw so the next crossing of 98 can start the closing stage.
        progress = 0;
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofInt("alpha", 0, 255);
        PropertyValuesHolder translateValuesHolder = PropertyValuesHolder.ofFloat("translate", 0f, 3 * viewHeight / 4f - offsetPx);
        fadeInAnimator = ValueAnimator.ofPropertyValuesHolder(alphaValuesHolder, translateValuesHolder);
        fadeInAnimator.setDuration(fadeDuration);
        fadeInAnimator.addUpdateListener(animation -> {
            fillPaint.setAlpha((int) animation.getAnimatedValue("alpha"));
            translateMatrix.setTranslate(0, (float) animation.getAnimatedValue("translate"));
            invalidate();
        });
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (progressListener != null) {
                    progressListener.onFadeInStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Flags flip before the morph starts, so its first frame draws the arc shape
                // instead of the circle.
                arcVisible = true;
                circleVisible = false;
                startReverseAnimation();
            }
        });
        fadeInAnimator.start();
    }

    /**
     * The three shape rects grow from the 2 * offsetPx square at (viewWidth / 2, 3 * viewHeight /
     * 4) to their full-bar bounds. After progressStartDelay, the white track grows outward from
     * the center. The view switches to live progress and reports onComplete only when the track
     * animator ends. Nothing shows unless arcVisible is already true, as startFadeIn's end
     * callback makes it.
     */
    public void startReverseAnimation() {
        PropertyValuesHolder centerRectLeftHolder = PropertyValuesHolder.ofFloat("left", viewWidth / 2f, halfHeight / 2);
        PropertyValuesHolder centerRectRightHolder = PropertyValuesHolder.ofFloat("right", viewWidth / 2f, viewWidth - halfHeight / 2f);
        PropertyValuesHolder centerRectTopHolder = PropertyValuesHolder.ofFloat("top", 3 * viewHeight / 4f - offsetPx, halfHeight);
        PropertyValuesHolder centerRectBottomHolder = PropertyValuesHolder.ofFloat("bottom", 3 * viewHeight / 4f + offsetPx, viewHeight);
        PropertyValuesHolder arcLeftLeftHolder = PropertyValuesHolder.ofFloat("arcLeftLeft", viewWidth / 2f - offsetPx, 0f);
        PropertyValuesHolder arcLeftTopHolder = PropertyValuesHolder.ofFloat("arcLeftTop", 3 * viewHeight / 4f - offsetPx, halfHeight);
        PropertyValuesHolder arcLeftRightHolder = PropertyValuesHolder.ofFloat("arcLeftRight", viewWidth / 2f + offsetPx, halfHeight);
        PropertyValuesHolder arcLeftBottomHolder = PropertyValuesHolder.ofFloat("arcLeftBottom", 3 * viewHeight / 4f + offsetPx, viewHeight);
        PropertyValuesHolder arcRightLeftHolder = PropertyValuesHolder.ofFloat("arcRightLeft", viewWidth / 2f - offsetPx, viewWidth - halfHeight);
        PropertyValuesHolder arcRightTopHolder = PropertyValuesHolder.ofFloat("arcRightTop", 3 * viewHeight / 4f - offsetPx, halfHeight);
        PropertyValuesHolder arcRightRightHolder = PropertyValuesHolder.ofFloat("arcRightRight", viewWidth / 2f + offsetPx, viewWidth);
        PropertyValuesHolder arcRightBottomHolder = PropertyValuesHolder.ofFloat("arcRightBottom", 3 * viewHeight / 4f + offsetPx, viewHeight);

        reverseArcAnimator = ValueAnimator.ofPropertyValuesHolder(centerRectLeftHolder, centerRectRightHolder, centerRectTopHolder, centerRectBottomHolder, arcLeftLeftHolder, arcLeftTopHolder, arcLeftRightHolder, arcLeftBottomHolder, arcRightLeftHolder, arcRightTopHolder, arcRightRightHolder, arcRightBottomHolder);
        reverseArcAnimator.setDuration(arcDuration);
        reverseArcAnimator.addUpdateListener(animation -> {
            centerRect.left = (float) animation.getAnimatedValue("left");
            centerRect.top = (float) animation.getAnimatedValue("top");
            centerRect.right = (float) animation.getAnimatedValue("right");
            centerRect.bottom = (float) animation.getAnimatedValue("bottom");

            leftArcRect.left = (float) animation.getAnimatedValue("arcLeftLeft");
            leftArcRect.top = (float) animation.getAnimatedValue("arcLeftTop");
            leftArcRect.right = (float) animation.getAnimatedValue("arcLeftRight");
            leftArcRect.bottom = (float) animation.getAnimatedValue("arcLeftBottom");

            rightArcRect.left = (float) animation.getAnimatedValue("arcRightLeft");
            rightArcRect.top = (float) animation.getAnimatedValue("arcRightTop");
            rightArcRect.right = (float) animation.getAnimatedValue("arcRightRight");
            rightArcRect.bottom = (float) animation.getAnimatedValue("arcRightBottom");
            invalidate();
        });
        reverseArcAnimator.start();

        PropertyValuesHolder progressRectLeftHolder = PropertyValuesHolder.ofFloat("progressLeft", viewWidth / 2f, halfHeight / 2);
        PropertyValuesHolder progressRectRightHolder = PropertyValuesHolder.ofFloat("progressRight", viewWidth / 2f, viewWidth - halfHeight / 2f);
        reverseProgressAnimator = ValueAnimator.ofPropertyValuesHolder(progressRectLeftHolder, progressRectRightHolder);
        // With the delay, the track ends at 300 + 500 = 800 ms, after the 500 ms morph.
        reverseProgressAnimator.setDuration(arcDuration);
        reverseProgressAnimator.setStartDelay(progressStartDelay);
        reverseProgressAnimator.addUpdateListener(animation -> {
            remainderRect.left = (float) animation.getAnimatedValue("progressLeft");
            remainderRect.top = 7 * halfHeight / 4 - progressBarHeight / 2f;
            remainderRect.right = (float) animation.getAnimatedValue("progressRight");
            remainderRect.bottom = 7 * halfHeight / 4 + progressBarHeight / 2f;
            invalidate();
        });
        reverseProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Until the delay elapses the track is not drawn.
                remainderVisible = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // From here updateProgressBounds owns both track rects, driven by progress.
                arcVisible = false;
                circleVisible = false;
                remainderVisible = false;
                progressVisible = true;
                invalidate();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        reverseProgressAnimator.start();
    }

    /**
     * Stage callbacks: onFadeInStart as the circle starts appearing, onComplete when the bar is
     * ready for progress, and onFadeOutStart and onFadeOutEnd around the final fade.
     */
    public interface ProgressListener {
        void onComplete();
        void onFadeInStart();
        void onFadeOutStart();
        void onFadeOutEnd();
    }
}
