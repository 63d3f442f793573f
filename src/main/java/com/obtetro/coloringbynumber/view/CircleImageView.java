/*
 * A round palette button that shows a color with its number and reports taps and long presses on
 * that number. radius, read from a styled attribute, drives measuring, text size and drawing.
 * onMeasure creates textBounds and the font metrics, and onDraw draws nothing until then. When
 * selected, it draws a pie of paintCount out of totalCount in shades derived from circleColor,
 * with the color disc on top. playFlyAwayAnimation lifts and fades the view and reports its start
 * and end through a callback.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.GestureDetectorCompat;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;

import app.util.AppUtils;

import listener.AnimationCallback;
import listener.SvgColorClickListener;

// circle progress view
public class CircleImageView extends View {

    public Paint textPaint;
    public Paint circlePaint;

    public Paint.FontMetricsInt fontMetrics;
    public float radius;

    public GestureDetectorCompat gestureDetector;

    public int circleColor;

    public int circleId;

    public Rect textBounds;
    public float textY;

    public SvgColorClickListener colorClickListener;

    public boolean selected;

    public Paint arcPaint;
    public int paintCount;
    public int totalCount;
    public float progress;
    public RectF arcRect;
    public boolean highlighted = false;

    /**
     * Shifts saturation by 0.3 and brightness by 0.3, or by -0.5 when brightness is above 0.7.
     * Saturation 0.8 and brightness 0.9 become 0.5 and 0.4, and the hue is kept. A color of 0 uses
     * a resource color.
     */
    public int getBorderColor(int color) {
        if (color == 0) {
            return getResources().getColor(R.color.texture_border_color);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float H = hsv[0];
        float S = hsv[1];
        float V = hsv[2];

        if (S + 0.3 > 1) {
            S = S - 0.3f;
        } else {
            S = S + 0.3f;
        }

        if (V + 0.3 > 1) {
            V = V - 0.5f;
        } else {
            V = V + 0.3f;
        }
        return Color.HSVToColor(new float[]{H, S, V});
    }

    /**
     * Brightness above 0.4 drops by 0.2, otherwise it rises by 0.6: 0.5 becomes 0.3 and 0.3
     * becomes 0.9.
     */
    public int getProgressColor(int color) {
        if (color == 0) {
            return getResources().getColor(R.color.texture_progress_color);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float H = hsv[0];
        float S = hsv[1];
        float V = hsv[2];
        if (V + 0.6 > 1) {
            V = V - 0.2f;
        } else {
            V = V + 0.6f;
        }
        return Color.HSVToColor(new float[]{H, S, V});
    }

    /**
     * Darkness is one minus the weighted channel luminance over 255. Pure red gives 1 - 0.299 =
     * 0.701, so it is dark and its number is drawn in white.
     */
    public boolean isLightColor(int color) {
        final double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return true; // It's a light color
        } else {
            return false; // It's a dark color
        }
    }

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Takes the first attribute of the styleable as a pixel dimension, or 18 when it is
        // absent.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        radius = attributes.getDimension(0, 18);
        attributes.recycle();

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Arial Rounded Bold.ttf");
        textPaint.setTypeface(typeface);

        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);

        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (colorClickListener != null) {
                    colorClickListener.onColorClick(circleId);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (colorClickListener != null) {
                    colorClickListener.onColorLongClick(circleId);
                }
            }
        });

        arcPaint = new Paint();
        arcPaint.setColor(Color.RED);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        arcPaint.setFilterBitmap(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(2f);
    }

    public void noOp() {

    }

    /**
     * Rises two thirds of the measured size, or of the rounded diameter times 1.3 before
     * measuring: size 43.2 gives -28.8 px. The 2000 ms variant moves and fades only between its
     * first two keyframes and then holds, so onFlyEnd comes long after the view has vanished. The
     * view stays moved and transparent afterwards.
     */
    public void playFlyAwayAnimation(final int intPosition, AnimationCallback rewardCallback, boolean playRepeatAnimation, LightingView lightingView, LottieAnimationView lottieAnimationView) {

        if (size == 0) {
            size = (float) Math.round(radius * 2) * 1.3f;
        }
        float startOffset = 0f;
        float endOffsetY = -size / 3.0f * 2;

        ObjectAnimator mAnimatorSlide;
        if (playRepeatAnimation) {
            PropertyValuesHolder translateYAnim = PropertyValuesHolder.ofFloat("translationY", startOffset, endOffsetY, endOffsetY, endOffsetY, endOffsetY);
            PropertyValuesHolder alphaAnim = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);

            mAnimatorSlide = ObjectAnimator.ofPropertyValuesHolder(this, translateYAnim, alphaAnim);
        } else {
            PropertyValuesHolder translateYAnim = PropertyValuesHolder.ofFloat("translationY", startOffset, endOffsetY);
            PropertyValuesHolder alphaAnim = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);

            mAnimatorSlide = ObjectAnimator.ofPropertyValuesHolder(this, translateYAnim, alphaAnim);
        }

        mAnimatorSlide.setInterpolator(new DecelerateInterpolator());
        mAnimatorSlide.setDuration(playRepeatAnimation ? 2000 : 500);

        mAnimatorSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The views are hidden only when both are given.
                if (lightingView != null && lottieAnimationView != null) {
                    lightingView.setVisibility(GONE);
                    lottieAnimationView.setVisibility(GONE);
                }
                if (rewardCallback != null) {
                    rewardCallback.onFlyStart();
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (rewardCallback != null) {
                    rewardCallback.onFlyEnd(intPosition, circleId);
                }
            }
        });

        mAnimatorSlide.start();
    }

    public void scaleUp() {
        // grow by 1.2x
        this.setScaleX(1.2f);
        this.setScaleY(1.2f);
    }

    public void resetScale() {
        // back to normal size
        this.setScaleX(1f);
        this.setScaleY(1f);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the field changes: View's own selected state is left as it was, and no redraw is
     * requested.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public float size;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (radius != 0) {
            int width;
            width = Math.round(radius * 2);

            size = Math.round(radius * 2) * 1.2f;

            textPaint.setTextSize(width / 2);

            fontMetrics = textPaint.getFontMetricsInt();

            setMeasuredDimension((int) size, (int) size);

            if (textBounds == null) {
                textBounds = new Rect(0, 0, (int) size, (int) size);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A circleId of 0 draws nothing.
        if (circleId != 0 && textBounds != null) {
            textY = (textBounds.top + textBounds.bottom - fontMetrics.bottom - fontMetrics.top) / 2;

            if (selected) {
                // Arc bounds are fixed from the view size at the first selected draw.
                if (arcRect == null) {
                    arcRect = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
                }
                // With paintCount 3 of 12, the first 90 degrees from 12 o'clock use the progress
                // shade and the other 270 the border shade. The disc on top is 2 dp smaller, so
                // the pie shows as a ring.
                progress = (float) paintCount / (float) totalCount;
                arcPaint.setColor(getProgressColor(circleColor));
                canvas.drawArc(arcRect, -90, 360 * progress, true, arcPaint);
                arcPaint.setColor(getBorderColor(circleColor));
                canvas.drawArc(arcRect, -90 + 360 * progress, 360 - 360 * progress, true, arcPaint);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - AppUtils.dpToPx(getContext(), 2f), circlePaint);

            } else {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) radius, circlePaint);
            }

            String showText = String.valueOf(circleId);

            if (highlighted) {
                textPaint.setColor(Color.parseColor("#88000000"));
            } else {
                if (isLightColor(circleColor)) {
                    textPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.WHITE);
                }
            }
            canvas.drawText(showText, textBounds.centerX(), textY, textPaint);
        }
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        if (circlePaint != null) {
            circlePaint.setColor(color);
        }
    }

    public void setISvgColorClick(SvgColorClickListener colorClickListener) {
        this.colorClickListener = colorClickListener;
    }

    public void setPaintCount(int paintCount) {
        this.paintCount = paintCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
