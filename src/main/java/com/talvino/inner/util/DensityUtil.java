/*
 * Helpers for dp/px conversion using the display density, screen size in pixels, a voice-bar
 * length step, and loading a local image. The single-argument conversions use TMApplication's
 * context.
 */
package com.talvino.inner.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.talvino.inner.application.TMApplication;

import java.io.FileInputStream;

/**
 * dp/px 换算与屏幕尺寸
 */
public class DensityUtil {

    /**
     * 根据手机的分辨率从 dp 的单位转成为 px(像素), 使用应用的 Context
     */
    public static int dip2px(float dpValue) {
        return dip2px(TMApplication.getContext(), dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位转成为 dp
     */
    public static int px2dip(float pxValue) {
        return px2dip(TMApplication.getContext(), pxValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 28 px at density 2.75 is about 10.18 + 0.5, which gives 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getXScreenpx(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 屏幕高度(像素)
     */
    public static int getYScreenpx(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 语音条的长度级别: 每 10 秒一级, 最多 6 级(语音最长 60 秒)
     */
    public static int getAudioStep(int duration) {
        // Zero or negative durations give step 0.
        if (duration <= 0) {
            return 0;
        }
        // Integer division floors: 9 s gives 0, 35 s gives 3, and 75 s is capped at 6.
        return Math.min(6, duration / 10);
    }

    /**
     * 读取本地图片, 读不到返回 null
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                // decodeStream returns null for data it cannot decode; the finally block closes
                // the stream either way.
                return BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // A missing file or any other exception is printed and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
