/*
 * A Glide transformation that redraws a bitmap with rounded corners at its own size, using a
 * radius given in dp. equals, hashCode and the disk cache key depend only on the radius, so Glide
 * treats transforms with equal radii as the same and caches different radii apart.
 */
package com.talvino.inner.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.talvino.inner.util.DensityUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide 圆角图片, 圆角半径单位为 dp
 */
public class RoundcornerTransform extends BitmapTransformation {
    private static final String ID = "com.talvino.inner.view.RoundcornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private final int radiusDp;

    public RoundcornerTransform(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source pixels, so the rounded rectangle is filled with the image
        // itself.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // radiusDp goes through DensityUtil.dip2px to get the drawing radius.
        float radius = DensityUtil.dip2px(radiusDp);
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundcornerTransform && ((RoundcornerTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written as 4 big-endian bytes after the ID, so different radii feed
        // different input into the key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusDp).array());
    }
}
