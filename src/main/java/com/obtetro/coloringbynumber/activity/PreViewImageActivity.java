/*
 * Shows one picture full screen. onCreate loads the address passed in the intent through Glide,
 * wrapped by RequestFactory.buildRequest, into the layout's image. Clicks on the root view and on
 * the image both end the activity.
 */
package com.obtetro.coloringbynumber.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.bumptech.glide.Glide;

import app.util.RequestFactory;

/**
 * Shows the picture of the extra "theme_url" over the whole screen. A tap anywhere closes it.
 */
public class PreViewImageActivity extends AppCompatActivity {

    /**
     * This is the intent key for the picture address. onCreate reads it once, so callers must put
     * the address under this key before starting the activity.
     */
    public static final String EXTRA_THEME_URL = "theme_url";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ImageView imageView = findViewById(R.id.preview_image);
        // Sent with the reference header, like the theme and best-week thumbnails it enlarges.
        Glide.with(this).load(RequestFactory.buildRequest(getIntent().getStringExtra(EXTRA_THEME_URL))).into(imageView);
        findViewById(R.id.preview_root).setOnClickListener(v -> finish());
        imageView.setOnClickListener(v -> finish());
    }
}
