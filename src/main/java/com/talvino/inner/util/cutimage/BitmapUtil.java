/*
 * Scales bitmaps for chat images and cropped avatars, only ever shrinking them and keeping the
 * aspect ratio. Each public scaler returns the input object itself when no shrinking is needed.
 * Otherwise it calls the private scale helper, which makes a new filtered bitmap; dp limits are
 * converted to pixels with DensityUtil.dip2px.
 */
package com.talvino.inner.util.cutimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvino.inner.util.DensityUtil;

import java.io.InputStream;

/**
 * 聊天图片的缩放: 宽度上限以 dp 给出, 按比例缩放, 不放大
 */
public class BitmapUtil {

    /**
     * 以 RGB_565 读取资源图片, 省内存
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 宽度不超过 maxDp
     */
    public static Bitmap getScaleBitWithRule(Bitmap bitmap, int maxDp) {
        if (bitmap == null) {
            return null;
        }
        int max = DensityUtil.dip2px(maxDp);
        if (bitmap.getWidth() <= max) {
            return bitmap;
        }
        // If dip2px gives 600, a 1200 x 900 bitmap is scaled by 0.5 to 600 x 450.
        return scale(bitmap, (float) max / bitmap.getWidth());
    }

    /**
     * 长边不超过 maxDp(竖图按高度限制)
     */
    public static Bitmap getScaleBitWithRuleBy(Bitmap bitmap, int maxDp) {
        if (bitmap == null) {
            return null;
        }
        int max = DensityUtil.dip2px(maxDp);
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= max) {
            return bitmap;
        }
        // With a 600 px limit, 800 x 1600 is limited by its height: ratio 0.375 gives 300 x 600.
        return scale(bitmap, (float) max / longSide);
    }

    /**
     * 缩放到 width x height 的框内
     */
    public static Bitmap getScaleBitWithRule(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. For 1000 x 500 in a 400 x 400 box the ratios are
        // 0.4 and 0.8, so 0.4 gives 400 x 200.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (ratio >= 1f) {
            return bitmap;
        }
        return scale(bitmap, ratio);
    }

    /**
     * 只用来量尺寸的新图片(调用方用完即回收): 有默认宽高时按默认宽高, 否则按 bitmap 的大小, 宽度不超过 maxDp
     */
    public static Bitmap getScaleSize(Bitmap bitmap, int defaultW, int defaultH, int maxDp) {
        int w = defaultW > 0 ? defaultW : (bitmap != null ? bitmap.getWidth() : 1);
        int h = defaultH > 0 ? defaultH : (bitmap != null ? bitmap.getHeight() : 1);
        int max = DensityUtil.dip2px(maxDp);
        if (w > max) {
            // Height follows width in proportion: 1200 x 800 with a 600 px limit becomes 600 x
            // 400. With no defaults and no bitmap, the size is 1 x 1.
            h = Math.max(1, h * max / w);
            w = max;
        }
        // ALPHA_8 uses one byte per pixel, the cheapest config for a bitmap that only carries
        // dimensions.
        return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ALPHA_8);
    }

    /**
     * 剪切后的头像按配置的输出宽高缩放(不放大), 保持比例
     */
    public static Bitmap compressToBitmap(Bitmap bitmap, PicturePropertiesBean configuration) {
        if (bitmap == null || configuration == null) {
            return bitmap;
        }
        Bitmap scaled = getScaleBitWithRule(bitmap, configuration.getOutputX(), configuration.getOutputY());
        // 调用方会分别回收原图和返回的图, 不能是同一个对象
        return scaled == bitmap ? bitmap.copy(bitmap.getConfig(), false) : scaled;
    }

    private static Bitmap scale(Bitmap bitmap, float ratio) {
        // Each side is at least 1 pixel, since createScaledBitmap rejects the zero size a very
        // small ratio would round to.
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
