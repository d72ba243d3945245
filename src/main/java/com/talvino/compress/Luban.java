/*
 * Compresses images one after another on the calling thread. The builder methods gather paths, an
 * optional filter and the alpha choice. get walks the paths in order and returns exactly one File
 * per path. Each file is either the untouched original or a new file in the cache directory.
 * compress decodes bounds first to pick a power-of-two sample size, then decodes, rotates by EXIF
 * and writes the result.
 */
package com.talvino.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩: Luban.with(context).filter(...).load(paths).setFocusAlpha(...).get()
 * 每张图按长边缩到 1280 左右(2 的幂采样), 按 EXIF 方向转正, 再以 JPEG 质量 60 写入缓存目录;
 * setFocusAlpha(true) 时带透明通道的图写 PNG. 不满足 filter 的路径原样返回.
 */
public class Luban {
    /**
     * Target long side; sampling keeps the decoded long side at or above this when the source
     * allows.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * PNG is lossless, so this quality only affects the JPEG output.
     */
    private static final int QUALITY = 60;

    private final Context mContext;
    private final List<String> mPaths = new ArrayList<>();
    /**
     * null means every path is compressed.
     */
    private CompressionPredicate mPredicate;
    private boolean mFocusAlpha;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban filter(CompressionPredicate predicate) {
        mPredicate = predicate;
        return this;
    }

    public Luban load(List<String> paths) {
        // Paths accumulate across calls, and get processes them in the order added.
        mPaths.addAll(paths);
        return this;
    }

    /**
     * true 时带透明通道的图片输出 PNG, 保留透明通道
     */
    public Luban setFocusAlpha(boolean focusAlpha) {
        mFocusAlpha = focusAlpha;
        return this;
    }

    /**
     * 同步压缩, 在调用线程执行
     */
    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (String path : mPaths) {
            File source = new File(path);
            // A rejected path is returned as its original File, keeping the results aligned with
            // the inputs.
            if (mPredicate != null && !mPredicate.apply(path)) {
                results.add(source);
            } else {
                results.add(compress(source));
            }
        }
        return results;
    }

    private File compress(File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the dimensions without allocating pixels.
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Unreadable or non-image files report no size, so the original is returned.
        if (longSide <= 0) {
            return source;
        }
        int sample = 1;
        // E.g. a long side of 4000: 4000/2=2000 ≥ 1280 gives sample 2, then 4000/4=1000 stops, so
        // the image decodes at about 2000; a 1000 side keeps sample 1.
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source;
        }
        // Only the 90, 180 and 270 orientations rotate; mirrored ones are left as they are.
        int degree = readDegree(source.getAbsolutePath());
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // filter true smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File dir = new File(mContext.getCacheDir(), "luban_disk_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // PNG only when asked for and the bitmap has an alpha channel; otherwise JPEG drops
        // transparency.
        boolean png = mFocusAlpha && bitmap.hasAlpha();
        // Millisecond time plus a random 0 to 999 suffix names the file, e.g.
        // 1700000000000_42.jpg.
        File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000)
                + (png ? ".png" : ".jpg"));
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // finally closes the stream and frees the pixels even if writing fails.
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is treated as upright.
            return 0;
        }
    }
}
