/*
 * Shows a text view whose left drawable is an icon downloaded from a stored skin URL, or a bundled
 * default when no URL is stored or starting the load fails, with settingIcon on the right. The
 * constructor starts the load, and applyDefaultIcon is the fallback path.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.AppLog;
import app.util.AppPrefs;

import com.obtetro.coloringbynumber.GlideApp;

public class SkinSettingText extends AppCompatTextView {

    /**
     * Bounds are set in the constructor because setCompoundDrawables draws a drawable with the
     * bounds it already has.
     */
    public  Drawable settingIcon;

    public SkinSettingText(Context context) {
        this(context, null);
    }

    public SkinSettingText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public  void  applyDefaultIcon(){

        // Posted to the view's message queue, so the default icon is set after construction
        // finishes.
        post(()->{
            Drawable sk_mick=  getResources().getDrawable(R.drawable.mickey);
            sk_mick.setBounds(0,0,sk_mick.getIntrinsicWidth(),sk_mick.getIntrinsicHeight());
            setCompoundDrawables(sk_mick,null,settingIcon,null);

        });
    }
    public SkinSettingText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settingIcon = getResources().getDrawable(R.drawable.icon_setting_more);
        settingIcon.setBounds(0, 0, settingIcon.getIntrinsicWidth(), settingIcon.getIntrinsicHeight());

        // Loaded for its intrinsic size, which also sizes the downloaded icon so both icons take
        // the same space.
        Drawable mickey = getResources().getDrawable(R.drawable.mickey);
        if (mickey != null) {
            String url = AppPrefs.getSkinIconUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    GlideApp.with(context)
                            .asDrawable()
                            .load(url)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // For example, a 200x200 download is drawn in a 48x48 box when
                                    // the default is 48x48.
                                    resource.setBounds(0,0,mickey.getIntrinsicWidth(),mickey.getIntrinsicHeight());
                                    setCompoundDrawables(resource, null, settingIcon, null);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the request land here.
                    AppLog.logMessage("XYZ==skin downLoad Error", e.getMessage());
                    applyDefaultIcon();

                }
            } else {
                applyDefaultIcon();

            }
        }
    }


}
