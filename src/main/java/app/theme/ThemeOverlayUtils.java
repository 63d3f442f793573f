/*
 * Resolves Material theme overlays for views and wraps a context with them.
 * wrapWithMaterialThemeOverlay looks up the overlay through the view's attributes and default
 * style and wraps the context once. It then reapplies any theme set on the view itself, so that
 * theme wins over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {

    public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};

    public static final int[] MATERIAL_THEME_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    @StyleRes
    public static int getThemeResId(@NonNull Context context, AttributeSet attrs) {
        int result = 0;
        // Both theme attributes are read in one call. Index 0 is android:theme and index 1 is the
        // library's own theme attribute, and the framework one takes priority; the result is 0
        // when neither is set.
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int androidThemeId = a.getResourceId(0, 0);
        int appCompatThemeId = a.getResourceId(1, 0);
        // The ids are copied into ints first, so recycling the array here loses nothing.
        a.recycle();

        if (androidThemeId != 0) {
            result = androidThemeId;
        } else if (appCompatThemeId != 0) {
            result = appCompatThemeId;
        }

        return result;
    }

    @StyleRes
    public static int getMaterialThemeOverlayResId(
            @NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int result = 0;

        // Unlike the theme lookup, this one also consults defStyleAttr and defStyleRes, so an
        // overlay set only in a default style still counts; 0 means none.
        TypedArray a = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int materialThemeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        if (materialThemeOverlayId != 0) {
            result = materialThemeOverlayId;
        }
        return result;
    }


    @NonNull
    public static Context wrapWithMaterialThemeOverlay(
            @NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int materialThemeOverlayId = getMaterialThemeOverlayResId(context, attrs, defStyleAttr, defStyleRes);
        // If there's no theme overlay specified, just return the original Context.
        boolean themeOverlayExists = materialThemeOverlayId != 0;
        // The wrapped Context needs to be updated if there's a defined theme overlay and
        // 1. The original Context doesn't have a defined theme overlay. or
        // 2. The original Context has a defined theme overlay that is different from the one
        //    specified.
        boolean somewhatWrappedAlready = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlayId;
        // Comparing ids keeps the same overlay from being stacked again when a context already
        // wrapped with it is passed back in.
        if (themeOverlayExists && !somewhatWrappedAlready) {
            ContextThemeWrapper contextWithThemeOverlay = new ContextThemeWrapper(context, materialThemeOverlayId);
            // Apply the theme declared on the view on top of the overlay.
            int themeResId = getThemeResId(context, attrs);
            if (themeResId != 0) {
                // Passing true makes the view's theme values override those the overlay already
                // set.
                contextWithThemeOverlay.getTheme().applyStyle(themeResId, true);
            }
            return contextWithThemeOverlay;
        }

        return context;
    }
}
