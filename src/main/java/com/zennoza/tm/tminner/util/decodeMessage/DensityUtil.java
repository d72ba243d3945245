/*
 * Converts between pixels and the dp and sp units, reads screen width and height, decodes a bitmap
 * from a local file path, and maps a maximum value to a step size. The converters without a
 * Context parameter read display metrics from MTSDKCore's default app context, so that context
 * must be set before they are called. The other methods work only from their arguments.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.zennoza.tm.tminner.mtcore.MTSDKCore;

import java.io.FileInputStream;
import java.io.IOException;

public class DensityUtil {
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        final float scale = MTSDKCore.getDefault().getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds half up for positive values, e.g. 301 px at
        // density 2.0 gives 150.5 + 0.5 = 151.0, which becomes 151; a negative result is truncated
        // toward zero instead.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(float dipValue) {
        final float scale = MTSDKCore.getDefault().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    public static int dip2px(boolean isNightTheme, float dipValue) {
        final float scale = MTSDKCore.getDefault().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * Reads density from the supplied context rather than from the SDK's default app context, so
     * the result follows that context's resources.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's system font-size setting, so the same px value can
        // give different sp values as that setting changes.
        final float scale = MTSDKCore.getDefault().getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(float spValue) {
        final float scale = MTSDKCore.getDefault().getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display, so the width comes from the
     * window manager rather than from resources.
     */
    public static int getXScreenpx(Activity context) {// 屏幕宽
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager()
                .getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }
    public static int getYScreenpx(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager()
                .getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
  /**
   * The passed context supplies only the pixel height; px2dip still divides by the density of the
   * SDK's default app context.
   */
  public static int getScreenHeightDp(Context context){
     return  DensityUtil.px2dip(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static int getScreenWidthDp(Context context){
        return  DensityUtil.px2dip(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static Bitmap getLoacalBitmap(String url) {
        // try-with-resources closes the stream on every path; null is returned when the file
        // cannot be opened or read, and decodeStream itself can also return null for undecodable
        // data.
        try (FileInputStream in = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(in);///从本地取图片
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Buckets of ten map to step sizes, e.g. 1–10 gives 1, 25 gives 3 and 51–60 gives 6, while 61
     * and above fall to the last branch and get 1.
     */
    public static int getAudioStep(int max) {
        int step;
        if(max>0 && max <11){
            step = 1;
        }
        else if(max <21){
            step = 2;
        }else if(max <31){
            step = 3;
        }else if(max <41){
            step = 4;
        }else if(max <51){
            step = 5;
        }else if(max <61){
            step = 6;
        }else{
            step = 1;
        }
        return step;
    }



}
