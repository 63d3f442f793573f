/*
 * A LinearLayout whose color property is stored and applied as its solid background.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

public class ColorToolBar extends LinearLayout {

    public int color;

    public ColorToolBar(Context context) {
        this(context, null);
    }

    public ColorToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColor() {
        return color;
    }

    @Keep
    public void setColor(int mColor) {
        this.color = mColor;
        setBackgroundColor(color);
    }

}
