/*
 * A custom View with no state of its own; onDraw only calls View's version, so only the view's own
 * background appears.
 */
package com.obtetro.coloringbynumber.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class ProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }
}
