/*
 * Draws a countdown ring over an image. startCountdown runs a CountDownTimer that ticks every 50
 * ms, updates progress and can write the remaining time into a TextView. onDraw paints a red full
 * circle with a white arc whose sweep follows progress. The running flag gates both drawing and
 * restarting; onDraw clears it once progress reaches its end value, and cancelCountdown forces
 * that end value.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.AppUtils;

public class ToolCircleProgressView extends AppCompatImageView {

    public Paint paint;
    public int strokeWidth;
    /**
     * A percentage from 0 to 100; setPaintProgress ignores values outside this range and repeats
     * of the current value.
     */
    public int progress = 0;

    public RectF arcBounds;//圆环的外接矩形
    public int inset;
    public final static int PROGRESS_COLOR = Color.parseColor("#F03B41");
    public boolean running;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("ss:SS", Locale.getDefault());
    public CountDownTimer countdownTimer;
    public OnCountdownFinishListener finishListener;

    public ToolCircleProgressView(Context context) {
        this(context, null);
    }

    public ToolCircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolCircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        strokeWidth = AppUtils.dpToPx(context, 3);
        inset = AppUtils.dpToPx(context, 5.5f);
    }

    private void setPaintProgress(int progress){
        if(progress > 100) return;
        if(progress < 0) return;
        if(this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }
    public boolean textSuppressed;//不格式化文本，仅用圆环计时
    /**
     * A call while a countdown is running starts no new timer but still replaces textSuppressed
     * and finishListener. The running timer's onTick reads textSuppressed, so its progress
     * direction can switch.
     */
    public void startCountdown(TextView tvCountDown, int countDown, boolean suppressText, OnCountdownFinishListener listener){
        textSuppressed = suppressText;
        finishListener = listener;
        if(!running) {
            running = true;
            countdownTimer = new CountDownTimer(countDown, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if(!textSuppressed) {
                        if(tvCountDown != null)
                            tvCountDown.setText(timeFormat.format(millisUntilFinished));
                        // With text shown, progress counts elapsed time and the ring fills up;
                        // with text suppressed, it counts remaining time and the ring empties. For
                        // example, with countDown 3000 ms and 1200 ms left, 1800 / 3000 gives 60
                        // and 1200 / 3000 gives 40.
                        millisUntilFinished = countDown - millisUntilFinished;
                    }
                    setPaintProgress((int) ((float) millisUntilFinished / countDown * 100f));
                }

                @Override
                public void onFinish() {
                    if(!textSuppressed) {
                        if(tvCountDown != null)
                            tvCountDown.setText("00:00");
                    }
                    // Uses the listener captured when the timer was created, not the
                    // finishListener field.
                    if(listener != null)
                        listener.onCountdownFinish();
                    if(suppressText) setPaintProgress(0);//文本将不会有变化，直接将圆环设置为0
                    else setPaintProgress(100);//倒计时已结束，圆环置为100%
                }
            };
            countdownTimer.start();
        }
    }

    public void cancelCountdown(){
        if(countdownTimer != null) {
            // Setting 100 makes the next draw clear running, so a new countdown can start; the
            // finish listener is not called after cancel.
            setPaintProgress(100);
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int halfWidth = getWidth() / 2;
        if(running) {

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            float arcRadius = halfWidth;
            paint.setStrokeWidth(strokeWidth);

            paint.setColor(PROGRESS_COLOR);
            canvas.drawCircle(arcRadius, arcRadius, arcRadius - inset, paint);
            // Created once from the first drawn width; later size changes keep the old bounds.
            if(arcBounds == null) arcBounds = new RectF(
                    inset,
                    inset,
                    halfWidth * 2 - inset,
                    halfWidth * 2 - inset
            );
            paint.setColor(Color.WHITE);
            // The sweep starts at the top of the ring and runs clockwise at 3.6 degrees per
            // percent, so 50 gives a half ring.
            canvas.drawArc(arcBounds, -90, progress * 3.6f, false, paint);

            // Drawing at 100, or at 0 when text is suppressed, stops the ring and lets startCountdown run again.
            if(progress == 100 || (progress == 0 && textSuppressed)) {
                running = false;
            }
        }
    }

    public interface OnCountdownFinishListener{
        void onCountdownFinish();
    }

}
