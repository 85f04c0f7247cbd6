package com.melvalia.inputmethod.settings.utils;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.a.d;
import com.bumptech.glide.load.engine.a.f;

import java.io.File;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public void a(Context context, g_2 glide) {

    }

    @Override
    public void a(Context context, h glideBuilder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes, which still fits in an int.
        int diskCapacity = 250 * 1024 * 1024;
        d diskCache;
        try {
            // getExternalCacheDir() returns null when external storage is unavailable. The
            // resulting NullPointerException switches to the f fallback, which is built from the
            // context alone.
            String diskCachePath = context.getExternalCacheDir().getAbsolutePath()
                    + File.separator + "image_manager_disk_cache";
            diskCache = new d(diskCachePath, diskCapacity);
        } catch (NullPointerException e) {
            e.printStackTrace();
            diskCache = new f(context);
        }
        // 设置硬盘缓存
        glideBuilder.a(diskCache);

        glideBuilder.a(DecodeFormat.PREFER_ARGB_8888);
    }
}
