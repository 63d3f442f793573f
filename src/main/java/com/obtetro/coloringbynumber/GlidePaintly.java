/*
 * Sets app-wide Glide defaults from an annotated module, so requests start out decoding as RGB_565
 * (2 bytes per pixel instead of 4), keep only the final resource in the disk cache and skip
 * animations.
 */
package com.obtetro.coloringbynumber;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class GlidePaintly extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        //将默认图片格式设置为RGB_565
        builder.setDefaultRequestOptions(RequestOptions
                .formatOf(DecodeFormat.PREFER_RGB_565)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate());
    }

    // 声明该模块不兼容清单文件配置的方式
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also scanning manifest meta-data for modules, so only
        // this annotated module applies.
        return false;
    }
}
