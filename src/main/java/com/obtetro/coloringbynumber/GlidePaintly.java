package com.obtetro.coloringbynumber;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

import e1.a_2;

import j0.g_2;

import p0.h_2;

/**
 * Glide's annotation processor picks up this class as the app-wide module, so these defaults apply
 * to every Glide request in the app.
 */
@GlideModule
public class GlidePaintly extends a_2 {
    @Override
    public void a(@NonNull Context context, @NonNull g_2 builder) {
        super.a(context, builder);
        //将默认图片格式设置为RGB_565
        builder.g(g1.h_2
                .f1(DecodeFormat.PREFER_RGB_565)
                .D(DecodeFormat.PREFER_RGB_565)
                .r(h_2.d)
                .s());
    }

    // 声明该模块不兼容清单文件配置的方式
    @Override
    public boolean c() {
        return false;
    }
}
