/*
 * Draws a rounded progress bar made of two cached rects: a background that fills the view and a
 * progress bar inset inside it, whose width scales with progress. onSizeChanged resizes the
 * background and re-applies progress so the bar matches the new size, and onDraw only paints the
 * two rects.
 */
package com.obtetro.coloringbynumber.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.util.AppUtils

class UserWorkCountProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                          defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * Used for both corner radii of both rects.
     */
    val radius: Float = AppUtils.dpToPx(context, 100F).toFloat()
    private val inset: Float = AppUtils.dpToPx(context, 3F).toFloat()

    private val backgroundRect: RectF = RectF()
    private val progressRect: RectF = RectF()

    var progress: Float = 0.2F
        set(value) {
            field = value
            // Zero empties the rect, so nothing is drawn. Otherwise the right edge is value ×
            // (width − inset): width 200 px, inset 6 px and 0.5 give 97.
            if (value == 0F) {
                progressRect.setEmpty()
            } else {
                progressRect.set(inset, inset, value * (width - inset), height - inset)
            }
            invalidate()
        }

    val paint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            this.isDither = true
            this.isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {
            // The paint is shared, so its color must be set before each draw.
            paint.color = Color.parseColor("#33330000")
            canvas.drawRoundRect(this.backgroundRect, radius, radius, paint)

            paint.color = Color.parseColor("#ffffffff")
            canvas.drawRoundRect(this.progressRect, radius, radius, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        backgroundRect.set(0F, 0F, w.toFloat(), h.toFloat())
        // Assigning the value to itself reruns the setter, which rebuilds progressRect, since a
        // value set before layout used a width and height of 0.
        progress = progress
    }
}
