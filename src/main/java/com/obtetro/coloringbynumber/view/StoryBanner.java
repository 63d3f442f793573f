/*
 * Shows one randomly chosen banner image from a StoryCover. On tap it reports a click event named
 * after the image file and opens the banner's action URL. setStoryCover must be called before
 * showRandomBanner. showRandomBanner should run after layout, since it sizes the image load to the
 * view's current size.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.List;
import java.util.Random;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;

public class StoryBanner extends AppCompatImageView {

    public StoryCover storyCover;
    public StoryCover.BannerBean currentBanner;//当前banner

    public StoryBanner(Context context) {
        this(context, null);
    }

    public StoryBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            if(currentBanner != null){
                // The event value is the last path segment of the thumbnail URL, for example
                // "cat.png" for a URL ending in "/banners/cat.png".
                EventUtils.trackEvent(context, "1001_Banner_Click", "name", Uri.parse(currentBanner.getThumbnailUrl()).getLastPathSegment());
                AppUtils.openAppOrUrl(context, "", currentBanner.getActionUrl());
            }
        });
    }

    public void setStoryCover(StoryCover sc){
        storyCover = sc;
    }

    public void showRandomBanner(){
        if(storyCover != null) {
            List<StoryCover.BannerBean> banners = storyCover.getBanners();
            int count = storyCover.getBanners().size();
            // nextInt throws on zero, so the banner list must hold at least one entry; each call
            // makes a fresh pick and may repeat the previous banner.
            currentBanner = banners.get(new Random().nextInt(count));
            GlideApp.with(this).load(currentBanner.getThumbnailUrl()).override(getWidth(), getHeight()).into(this);
        }
    }

}
