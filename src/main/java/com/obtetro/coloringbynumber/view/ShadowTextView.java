/*
 * Applies a default shadow in the constructor only: radius 2 dp, no horizontal shift, 1 dp down,
 * in black with alpha 0x66. The two-argument constructor passes the standard textViewStyle, so
 * themed text styles still apply.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text casts a soft dark shadow, so it stays readable over the profile picture
 * background. A shadow set in the layout is kept.
 */
public class ShadowTextView extends AppCompatTextView {

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A shadow set in the layout gives a non-zero radius and skips this block. For example, at
        // density 3 the default is a 6 px radius with a 3 px downward offset.
        if (getShadowRadius() == 0) {
            float density = getResources().getDisplayMetrics().density;
            setShadowLayer(2 * density, 0, density, 0x66000000);
        }
    }
}
