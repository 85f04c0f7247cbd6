/*
 * Glide module that configures the builder before Glide creates its instance: a size-limited disk
 * cache in the app's external cache directory, or Glide's internal-cache factory when that
 * directory is unavailable, plus a preferred bitmap format.
 */
package com.melvalia.inputmethod.settings.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class GlideConfiguration implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes, the limit for the external cache; the internal
        // fallback takes only the context and keeps its factory default size.
        int diskCapacity = 250 * 1024 * 1024;
        DiskLruCacheFactory diskCache;
        try {
            // getExternalCacheDir() returns null when external storage is unavailable. The
            // resulting NullPointerException switches to the internal-cache fallback, which is built from the
            // context alone.
            String diskCachePath = context.getExternalCacheDir().getAbsolutePath()
                    + File.separator + "image_manager_disk_cache";
            diskCache = new DiskLruCacheFactory(diskCachePath, diskCapacity);
        } catch (NullPointerException e) {
            e.printStackTrace();
            diskCache = new InternalCacheDiskCacheFactory(context);
        }
        // 设置硬盘缓存
        glideBuilder.setDiskCache(diskCache);

        // Prefers four bytes per pixel with alpha, trading memory for colour quality over RGB_565.
        glideBuilder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }
}
