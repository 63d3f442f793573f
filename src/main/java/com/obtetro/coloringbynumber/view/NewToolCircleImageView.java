/*
 * Draws a round colour swatch with its number centred on it. onMeasure must run before anything
 * appears. It sizes the view to 1.2 times the circle's diameter, sets the text size and creates
 * textBounds, and onDraw draws nothing until textBounds exists and circleId is non-zero. When
 * selected, onDraw paints a pie split by paintCount/totalCount, using brightenColor for the
 * finished part and shadeColor for the rest. A fill circle 2dp smaller then covers it, so only a
 * rim of the pie shows. The setters only store values and none of them calls invalidate.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import app.util.AppUtils;

public class NewToolCircleImageView extends View {

    /**
     * Circle radius in pixels, read from the first CircleImageView styleable attribute, or 18 px
     * when that attribute is absent.
     */
    public float radius;

    public int circleColor;
    public int circleId;

    public Paint textPaint;
    public Paint circlePaint;
    public Paint shaderPaint;

    public Rect textBounds;
    public Paint.FontMetricsInt fontMetrics;

    /**
     * Replaces View's own selected state: setSelected and isSelected are overridden to use only
     * this flag.
     */
    public boolean isSelected;

    /**
     * paintCount and totalCount set the selection pie: 3 of 12, for example, gives a 90° bright
     * sector.
     */
    public int paintCount;
    public int totalCount;
    public Paint arcPaint;
    /**
     * Built on the first selected draw from the view size at that moment, then reused.
     */
    public RectF arcRect;

    public NewToolCircleImageView(Context context) {
        this(context,null);
    }

    public NewToolCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NewToolCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        radius = ta.getDimension(0,18);
        ta.recycle();

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Arial Rounded Bold.ttf");
        textPaint.setTypeface(typeface);

        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);

        // The colour is reset before every arc in onDraw.
        arcPaint = new Paint();
        arcPaint.setColor(Color.RED);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        arcPaint.setFilterBitmap(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(2);

        // Draws the optional BitmapShader texture over the fill; while a shader is set, the shader
        // supplies the pixels instead of the white colour.
        shaderPaint = new Paint();
        shaderPaint.setFilterBitmap(true);
        shaderPaint.setColor(Color.WHITE);
        shaderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Saturation above 0.7 drops by 0.3, otherwise it rises by 0.3; value above 0.7 drops by 0.5,
     * otherwise it rises by 0.3; hue is kept. For example S 0.8, V 0.9 become 0.5, 0.4, and S 0.2,
     * V 0.5 become 0.5, 0.8. Colour 0 returns the texture_border_color resource instead.
     */
    public int shadeColor(int color) {
        if (color == 0) return getResources().getColor(R.color.texture_border_color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float hue = hsv[0];
        float saturation = hsv[1];
        float value = hsv[2];

        if (saturation + 0.3 > 1) {
            saturation -= 0.3f;
        } else {
            saturation += 0.3f;
        }

        if (value + 0.3 > 1) {
            value -= 0.5f;
        } else {
            value += 0.3f;
        }

        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * Value below 0.4 gains 0.6, and higher values lose 0.2; hue and saturation are kept. So value
     * 0.3 becomes 0.9 and 0.8 becomes 0.6. Colour 0 returns the texture_progress_color resource
     * instead.
     */
    public int brightenColor(int color) {
        if (color == 0) return getResources().getColor(R.color.texture_progress_color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float hue = hsv[0];
        float saturation = hsv[1];
        float value = hsv[2];
        if (value + 0.6 > 1) {
            value -= 0.2f;
        } else {
            value += 0.6f;
        }

        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    // true when the perceived luminance is above half, i.e. the number text should be black
    public boolean isDarkColor(int color){
        // Example: white gives darkness 0 and so black text; pure blue gives 1 - 0.114 = 0.886 and
        // white text; colour 0 counts as black, giving white text.
        double darkness=1-(0.299*Color.red(color)+0.587*Color.green(color)+
                0.114*Color.blue(color))/255;
        return darkness<0.5;
    }

    public void resetScale(){
        setScaleY(1.0f);
        setScaleX(1.0f);
    }

    /**
     * Enlarges the whole view by 20% through View scaling around its pivot, which is the centre
     * unless changed; the measured size stays the same.
     */
    public void scaleUp(){
        setScaleX(1.2f);
        setScaleY(1.2f);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(circleId != 0 && textBounds != null){
            // Baseline that centres the text vertically in textBounds: the midpoint of the bounds
            // minus the midpoint of the font's top and bottom offsets.
            float textY = (textBounds.bottom + textBounds.top - fontMetrics.bottom - fontMetrics.top) / 2.0f;

            if(isSelected){
                if(arcRect == null){
                    arcRect = new RectF(getWidth()/2.f - radius,getHeight()/2.f - radius,getWidth()/2.f + radius,getHeight()/2.f + radius);
                }
                // Sweep of the finished sector, drawn clockwise from 12 o'clock (-90°). With
                // paintCount 3 and totalCount 12 it is 90°, and the shaded arc then covers the
                // remaining 270° from where the first one stops.
                float sweetAngle = ((float)paintCount / totalCount) * 360;
                arcPaint.setColor(brightenColor(circleColor));
                canvas.drawArc(arcRect,-90.0f,sweetAngle,true,arcPaint);

                arcPaint.setColor(shadeColor(circleColor));
                canvas.drawArc(arcRect,-90.0f+sweetAngle,360.0f-sweetAngle,true,arcPaint);

                // Fill circle 2dp smaller than the arcs, leaving the pie visible only as a rim.
                canvas.drawCircle(getWidth()/2.f,getHeight()/2.f,radius - AppUtils.dpToPx(getContext(),2.0f),circlePaint);

                if(shaderPaint.getShader() != null)
                    canvas.drawCircle(getWidth()/2.f,getHeight()/2.f,radius - AppUtils.dpToPx(getContext(),2.0f),shaderPaint);
            }else{
                // Unselected circles use the full radius, with no rim.
                canvas.drawCircle(getWidth()/2.f,getHeight()/2.f,radius,circlePaint);
                if(shaderPaint.getShader() != null)
                    canvas.drawCircle(getWidth()/2.f,getHeight()/2.f,radius,shaderPaint);
            }

            if (isDarkColor(circleColor)) {
                textPaint.setColor(Color.BLACK);
            } else {
                textPaint.setColor(Color.WHITE);
            }
            // Align.CENTER centres the number on textBounds' centre, which is the view's centre
            // because textBounds spans the first measured size.
            canvas.drawText(String.valueOf(circleId), textBounds.centerX(), textY, textPaint);
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(radius != 0.f){
            int width, height;
            // The side is the rounded diameter scaled by 1.2, truncated back to int by the
            // compound assignment: radius 18 gives 36, then 43.
            width = height = Math.round(radius * 2);
            width *= 1.2f;
            height *= 1.2f;

            // Text size is half the rounded diameter, so 18 for radius 18.
            float textSize = Math.round(radius * 2) / 2.0f;
            textPaint.setTextSize(textSize);

            fontMetrics = textPaint.getFontMetricsInt();
            setMeasuredDimension(width, height);

            // Created once from the first measured size; later measures keep these bounds.
            if (textBounds == null) {
                textBounds = new Rect(0, 0, width, height);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag only, without View.setSelected or invalidate, so callers must trigger a
        // redraw for the ring to appear or vanish.
        isSelected = selected;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;

        if(circlePaint != null)
            circlePaint.setColor(circleColor);
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setPaintCount(int paintCount) {
        this.paintCount = paintCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setShader(BitmapShader bitmapShader){
        shaderPaint.setShader(bitmapShader);
    }
}
