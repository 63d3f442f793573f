/*
 * Text view that shows one tip from GameConfig.randomTip, picked once in the constructor, so
 * separate instances may show different tips.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.GameConfig;

public class TipsTextView extends AppCompatTextView {

    public TipsTextView(Context context) {
        this(context, null);
    }

    public TipsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setText(GameConfig.randomTip());
    }

}
