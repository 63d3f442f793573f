/*
 * Draws a horizontal progress bar from drawable bitmaps: a gradient fill masked to the bar shape,
 * milestone icons, a border, and either the percentage text or an animated star at four-fifths of
 * the width. setShowStars chooses how many milestone slots the bar has and where they sit.
 * setPercentString turns a 0 to 1 fraction into filled icons, fill width, text and milestone
 * callbacks, but updates the drawn layout only after onMeasure has loaded the border and set
 * frameWidth. Most milestones start a star sequence chained through a main-thread handler: scale
 * in, spin a full turn, pause, spin back, then hide the star so the text shows again.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class PathProgressAnimView extends View {

    /**
     * Star sequence timing: 300 ms scale-in, 300 ms spin, 1000 ms pause, 300 ms spin back, 1.9 s
     * in all.
     */
    public static final long SCALE_DURATION = 300L;
    public static final long ROTATE_DURATION = 300L;
    public static final long DELAY_DURATION = 1000L;

    /**
     * Number of milestone slots; it also selects starSpacing and which percentage thresholds
     * setPercentString checks.
     */
    public int progressPart;
    /**
     * Slot spacing in tenths of frameWidth: slot i is centred at (i + 1) * starSpacing / 10 of the
     * width.
     */
    public int starSpacing;
    /**
     * One tenth of frameWidth, recomputed in onMeasure.
     */
    public float stepWidth;

    public float starX;
    public float starY;

    /**
     * maskBitmap gives the bar's shape, and its pixel size sets the initial clipRect.
     */
    public Bitmap maskBitmap;
    public Bitmap borderBitmap;
    /**
     * Area of the offscreen layer filled with gradient; setPercentString resizes it to percent of
     * frameWidth.
     */
    public RectF clipRect;
    public Bitmap gradientBitmap;
    public BitmapShader gradientShader;
    public Matrix gradientMatrix;
    /**
     * Keeps the gradient only where the mask has pixels, and shows the mask's own pixels where no
     * gradient was drawn.
     */
    public PorterDuffXfermode dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

    public Bitmap goalBitmap;
    public Bitmap goal2Bitmap;
    public Bitmap starBitmap;
    public Bitmap goal3Bitmap;

    public Paint bitmapPaint;
    public Paint textPaint;
    public Paint.FontMetrics fontMetrics;

    /**
     * True while the star animation holds the right-hand spot; onDraw then draws the star instead
     * of percentText.
     */
    public boolean showingStars;
    /**
     * Overwritten by each animator frame: setScale while scaling in and setRotate while spinning,
     * both around the star centre (pivotX, pivotY).
     */
    public Matrix starMatrix;
    public float pivotX;
    public float pivotY;
    public ScaleAnimator scaleAnimator;
    public RotateAnimator rotateAnimator;
    /**
     * Message codes for the handler; each one starts the next step of the star sequence.
     */
    public final int MSG_SCALE_DONE = 999;
    public final int MSG_ROTATE_DONE = 1000;

    /**
     * Pixel size of the border bitmap; the view always measures to this size, whatever the layout
     * asks for.
     */
    public int frameWidth;
    public int frameHeight;

    public float textX;
    public float textY;

    /**
     * Number of milestone thresholds the current percentage has reached.
     */
    public int filledStars;

    // draw the alternate goal bitmap in the fourth slot
    public boolean useAltGoal;

    public String percentText = "";

    /**
     * Blocks milestone callbacks on the first setPercentString call, so an initial value sitting
     * on a threshold does not animate.
     */
    public boolean firstUpdate = true;

    public OnProgressListener progressListener;
    /**
     * Set by release; onDraw returns early from then on.
     */
    public boolean released;

    /**
     * Main-looper handler, so each animation step starts on the UI thread; messages come from the
     * animators' end callbacks.
     */
    public Handler handler;
    private void initBitmaps() {
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SCALE_DONE:
                        startRotate(0, 360, false);
                        break;
                    case MSG_ROTATE_DONE:
                        startRotate(360, 0, true);
                        break;
                }
            }
        };

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);

        // Gradient, mask and goal icons are decoded at construction; the border and star are
        // decoded in onMeasure.
        gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_gradient);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_mask);
        clipRect = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        gradientShader = new BitmapShader(gradientBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        gradientMatrix = new Matrix();

        goalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_goal);
        goal3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_goal3);
        goal2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_goal2);

        starMatrix = new Matrix();

        // The default 5 falls to the default spacing branch (starSpacing 0, useAltGoal true) until
        // setShowStars picks a count.
        setProgressPart(5);

    }

    /**
     * Skips null and already recycled bitmaps, so a second release does not recycle anything
     * twice.
     */
    private void recycleBitmaps(Bitmap... bmps) {
        for (int i = 0; i < bmps.length; i++) {
            if (bmps[i] != null && !bmps[i].isRecycled()) {
                bmps[i].recycle();
            }
        }
    }

    // Stops the animations and recycles the bitmaps; the view draws nothing afterwards
    public void release(){
        released = true;
        if(scaleAnimator != null)
            scaleAnimator.cancel();

        if(rotateAnimator != null)
            rotateAnimator.cancel();
        recycleBitmaps(borderBitmap, gradientBitmap, maskBitmap, starBitmap, goal2Bitmap, goal3Bitmap);
}

    /**
     * Clears the filled count and every reached flag so each milestone can fire again; firstUpdate
     * stays false.
     */
    public void reset(){
        filledStars = 0;
        reachedLow = false;
        reachedMid = false;
        reachedHigh = false;
        reachedTop = false;
    }

    /**
     * Slot x is the slot centre minus half the icon width. With 4 slots (spacing 2) the centres
     * fall at 20, 40, 60 and 80% of the width; with 2 slots at 30 and 60%; with 1 slot at 50%.
     * These match the thresholds in setPercentString.
     */
    private void drawStars(Canvas canvas){

        // Only the first three filled slots draw goal3Bitmap.
        for (int i = 0; i < filledStars; i++) {
            if(i < 3)
                canvas.drawBitmap(goal3Bitmap, stepWidth * (i + 1) * starSpacing - (goal3Bitmap.getWidth() / 2f), 0, bitmapPaint);
        }
        // Unfilled slots draw goalBitmap, except index 3, which draws goal2Bitmap when useAltGoal
        // is set.
        for (int i = filledStars; i < progressPart; i++) {
            if(i == 3) {
                if(useAltGoal)
                    canvas.drawBitmap(goal2Bitmap, stepWidth*(i+1)*starSpacing - (goal2Bitmap.getWidth()/2f), 0, bitmapPaint);
                else
                    canvas.drawBitmap(goalBitmap,  stepWidth * (i + 1) * starSpacing - (goalBitmap.getWidth() / 2f), 0, bitmapPaint);
            }
            else
                canvas.drawBitmap(goalBitmap,  stepWidth*(i+1)*starSpacing - (goalBitmap.getWidth()/2f), 0, bitmapPaint);
        }
    }

    /**
     * Reuses one RotateAnimator; setRange replaces its angles and hideOnEnd before each start.
     */
    public void startRotate(int start, int end, boolean hideOnEnd){
        if(rotateAnimator == null){
            rotateAnimator = new RotateAnimator();
        }

        rotateAnimator.setRange(start, end, hideOnEnd);
        rotateAnimator.start();
    }

    /**
     * Starts the scale-in from 0 to full size and switches onDraw from the text to the star.
     */
    public void startScale(){
        if(scaleAnimator == null){
            scaleAnimator = new ScaleAnimator();
        }

        scaleAnimator.start();
        showingStars = true;
    }

    public PathProgressAnimView(Context context) {
        this(context,null);
    }

    public PathProgressAnimView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PathProgressAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn before onMeasure has loaded the border.
            if(released || borderBitmap == null) return;

            super.onDraw(canvas);

            // Frame-sized offscreen layer, so the mask's transfer mode acts only on the gradient
            // drawn into it and not on what lies under the view.
            int saved = canvas.saveLayer(0f, 0f, frameWidth, frameHeight, bitmapPaint, Canvas.ALL_SAVE_FLAG);

            // Gradient fill across clipRect, from the left edge to the progress width.
            bitmapPaint.setShader(gradientShader);
            canvas.drawRect(clipRect, bitmapPaint);
            bitmapPaint.setShader(null);

            bitmapPaint.setXfermode(dstAtopMode);
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            bitmapPaint.setXfermode(null);


            // Composites the masked fill onto the canvas before the icons and border are drawn on
            // top.
            canvas.restoreToCount(saved);


            drawStars(canvas);
            canvas.drawBitmap(borderBitmap, 0, 0, bitmapPaint);

            if(showingStars){
                canvas.save();
                // setMatrix replaces the canvas matrix instead of combining with it; save and
                // restore bring the previous matrix back.
                canvas.setMatrix(starMatrix);
                canvas.drawBitmap(starBitmap, starX,starY,bitmapPaint);
                canvas.restore();
            }else{
                // percentText, textX and textY come from the last setPercentString call made after
                // measuring.
                canvas.drawText(percentText, textX, textY, textPaint);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The border is decoded on the first measure only. Its size fixes frameWidth and
        // frameHeight, and onReady fires at that point, once.
        if (borderBitmap == null){
            borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_border);
            frameWidth = borderBitmap.getWidth();
            frameHeight = borderBitmap.getHeight();

            if(progressListener != null)    progressListener.onReady();
        }

        if(starBitmap == null){
            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jd_star_1);
            // The star is centred at four-fifths of the width and at half the height, the same
            // spot percentText is centred on, and it pivots around its own centre.
            starX = frameWidth /5.f*4 - starBitmap.getWidth()/2.f;
            starY = (frameHeight - starBitmap.getHeight())/2.f;
            pivotX = starX+starBitmap.getWidth()/2.f;
            pivotY = starY + starBitmap.getHeight()/2.f;
        }


        stepWidth = frameWidth/10.0f ;

        // The measure specs are overridden by the frame size.
        setMeasuredDimension(frameWidth, frameHeight);
    }

    /**
     * Each flag latches its threshold until reset. reachedMid serves 60 with two slots and 40 with
     * four; reachedLow serves 50, 30 and 20.
     */
    public boolean reachedLow;
    public boolean reachedMid;
    public boolean reachedHigh;
    public boolean reachedTop;

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Takes progress as a fraction from 0 to 1, and every comparison rounds it to a whole percent.
     * For example 0.456 rounds to 46, which with four slots fills two (at least 40). Counts other
     * than 1, 2 or 4 leave filledStars at 0.
     */
    public void setPercentString(float percent){
        filledStars = 0;
        switch (progressPart){
            case 0:
                break;
            case 1:
                if(Math.round(100*percent) >= 50){
                    filledStars = 1;
                }
                break;
            case 2:
                if(Math.round(100*percent) >= 60){
                    filledStars = 2;
                }else if(Math.round(100*percent) >= 30){
                    filledStars = 1;
                }
                break;
            case 3:
                break;
            case 4:
                if(Math.round(100*percent) >= 80){
                    filledStars = 4;

                }else if(Math.round(100*percent) >= 60){
                    filledStars = 3;

                }else if(Math.round(100*percent) >= 40){
                    filledStars = 2;

                }else if(Math.round(100*percent) >= 20){
                    filledStars = 1;
                }
                break;
        }

        // Callbacks fire only when the rounded percent equals a threshold exactly and a listener
        // is set. The else-if chain fires at most one milestone per call. With four slots, 80
        // reports onMilestone without starting the star animation.
        if(!firstUpdate){
            switch (progressPart){
                case 0:
                    break;
                case 1:
                    if(Math.round(100*percent) == 50 && progressListener != null && !reachedLow){
                        reachedLow = true;

                        startScale();
                        progressListener.onMilestone(50);
                    }

                    break;
                case 2:
                    if(Math.round(100*percent) == 60 && progressListener != null && !reachedMid){
                        reachedMid = true;

                        startScale();
                        progressListener.onMilestone(60);
                    }else if(Math.round(100*percent) == 30 && progressListener != null && !reachedLow){
                        reachedLow = true;

                        startScale();
                        progressListener.onMilestone(30);
                    }
                    break;
                case 3:
                    break;
                case 4:
                    if(Math.round(100*percent) == 80 && progressListener != null && !reachedTop){
                        reachedTop = true;
                        progressListener.onMilestone(80);
                    }else if(Math.round(100*percent) == 60 && progressListener != null && !reachedHigh){
                        reachedHigh = true;

                        startScale();
                        progressListener.onMilestone(60);
                    }else if(Math.round(100*percent) == 40 && progressListener != null && !reachedMid){
                        reachedMid = true;

                        startScale();
                        progressListener.onMilestone(40);
                    }else if(Math.round(100*percent) == 20 && progressListener != null && !reachedLow){
                        reachedLow = true;

                        startScale();
                        progressListener.onMilestone(20);
                    }
                    break;
            }
        }
        // Layout values wait for onMeasure; before that, only filledStars and the milestone state
        // change.
        if(frameWidth != 0){
            // For example, percent 0.25 on a 400 px frame fills the first 100 px.
            clipRect.set(0, 0, frameWidth *percent, frameHeight);

            percentText = Math.round(100f * percent)+"%";
            textPaint.setTextSize(frameHeight / 3f);
            float measureTextWidth = textPaint.measureText(percentText);
            // Text is a third of the frame height and centred at four-fifths of the width, the
            // star's spot.
            textX = frameWidth / 5f * 4 - measureTextWidth / 2f;
            fontMetrics = textPaint.getFontMetrics();
            // Baseline at mid-height plus half the font's full height minus its descent, which
            // places the glyphs around the vertical middle.
            textY = frameHeight / 2f - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;

            // Shrinks the gradient image toward the origin by the same fraction on both axes;
            // CLAMP repeats its edge pixels beyond that.
            gradientMatrix.setScale(percent, percent);
            gradientShader.setLocalMatrix(gradientMatrix);

            invalidate();
        }

        // Cleared after the first call whether or not the frame was measured yet.
        firstUpdate = false;
    }

    /**
     * Four or more slots also turn on useAltGoal. Spacing: 1 slot gives 5, 2 give 3, 4 give 2, and
     * any other count gives 0.
     */
    public void setProgressPart(int progressPart) {
        this.progressPart = progressPart;

        useAltGoal = (progressPart >= 4);

        switch (this.progressPart){
            case 0:
                starSpacing = 0;
                break;
            case 1:
                starSpacing = 5;
                break;
            case 2:
                starSpacing = 3;
                break;
            case 4:
                starSpacing = 2;
                break;
            default:
                starSpacing = 0;
        }
    }

    /**
     * Score bands: up to 100 gives no slots, 101 to 200 one, 201 to 500 two, and above 500 four. A
     * score of 350, for example, gives two slots at 30 and 60%. Only the last band calls
     * invalidate.
     */
    public void setShowStars(int score) {
        if(score <= 100){
            setProgressPart(0);
        }else if(score <= 200){
            setProgressPart(1);
        }else if(score <= 500){
            setProgressPart(2);
        }else {
            setProgressPart(4);
            invalidate();
        }
    }

    /**
     * Scales the star from 0 to 1 linearly over SCALE_DURATION, acting as its own update and
     * lifecycle listener.
     */
    public class ScaleAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener{

        public ScaleAnimator(){
            setDuration(SCALE_DURATION);
            setFloatValues(0f, 1f);
            setInterpolator(new LinearInterpolator());
            addUpdateListener(this);
            addListener(this);
        }
        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * ValueAnimator also calls onAnimationEnd after cancel, so a cancelled scale-in still
         * posts MSG_SCALE_DONE.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            // start rotating the star
            handler.sendEmptyMessage(MSG_SCALE_DONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // setScale resets the whole matrix, so each frame holds only this scale around the
            // star centre.
            starMatrix.setScale(value, value, pivotX, pivotY);
            invalidate();
        }
    }

    /**
     * Spins the star between two angles in whole degrees over ROTATE_DURATION; hideOnEnd decides
     * whether the sequence continues or finishes.
     */
    public class RotateAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener{

        public RotateAnimator(){
            setDuration(ROTATE_DURATION);
            setInterpolator(new LinearInterpolator());
            addUpdateListener(this);
            addListener(this);
        }

        public boolean hideOnEnd;

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(hideOnEnd){
                //hide the star
                showingStars = false;
            }else{
                // rotate back after a delay
                handler.sendEmptyMessageDelayed(MSG_ROTATE_DONE, DELAY_DURATION);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The value is an Integer because setRange loads int values. setRotate replaces the
            // final scale of 1, so the spin starts without a jump.
            int value = (int) animation.getAnimatedValue();
            //rotate the star
            starMatrix.setRotate(value, pivotX, pivotY);
            invalidate();
        }

        /**
         * Called before each start, since the same animator runs both spin directions.
         */
        private void setRange(int from, int to, boolean hideOnEnd){
            setIntValues(from, to);
            this.hideOnEnd = hideOnEnd;
        }
    }

    /**
     * onReady fires when the first measure decodes the border; onMilestone receives the threshold
     * percentage that was reached.
     */
    public interface OnProgressListener{
        void onReady();
        void onMilestone(int milestone);
    }
}
