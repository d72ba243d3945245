/*
 * Clears Glide's memory and disk caches. The memory cache is cleared only on the main thread; the
 * disk cache is always cleared off it.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * 清除 Glide 的图片缓存: 内存缓存只能在主线程清, 磁盘缓存只能在子线程清
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public void clearImageAllCache(Context context) {
        if (context == null) {
            return;
        }
        // The background thread captures only the application context, not the context passed in.
        final Context appContext = context.getApplicationContext();
        // Called off the main thread, only the disk cache is cleared and the memory cache is left
        // as it is.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
        }
    }
}
