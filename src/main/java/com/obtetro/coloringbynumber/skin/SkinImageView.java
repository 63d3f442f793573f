/*
 * Shows a skin-provided decoration drawable while a skin is applied and an empty image once it is
 * removed.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;

import java.lang.reflect.InvocationTargetException;

import skinning.Skinnable;

public class SkinImageView extends AppCompatImageView implements Skinnable {


    public SkinImageView(Context context) {
        this(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Bounds are set to the intrinsic size before showing; without that drawable in the skin,
        // the current image stays.
        Drawable drawable= SkinHelper.getInstance().getSkinDrawable("edi_dec");
        if (drawable != null) {
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            setImageDrawable(drawable);
        }
    }

    @Override
    public void removeSkin() {
        // Clears the image rather than restoring one, so the view is empty without a skin.
        setImageDrawable(null);
    }
}
