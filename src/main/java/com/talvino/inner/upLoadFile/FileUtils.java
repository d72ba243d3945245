/*
 * Helpers for files about to be uploaded: name and size from a path, a file path from a shared
 * Uri, and EXIF rotation of photos. amendRotatePhoto reads the angle with readPictureDegree,
 * decodes and rotates the bitmap, and writes a JPEG copy named by getFileName.
 */
package com.talvino.inner.upLoadFile;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传文件用到的文件工具: 文件名、大小、分享进来的 Uri 转路径、照片的 EXIF 旋转角度和摆正
 */
public class FileUtils {

    /**
     * 路径最后一个分隔符之后的部分; 路径为空时为 null
     */
    public static String getFileName(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        // lastIndexOf gives -1 without a separator, so the whole string is returned:
        // /sdcard/a/b.jpg gives b.jpg, b.jpg stays b.jpg, and a trailing separator gives an empty
        // name.
        return filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * 文件字节数, 超出 int 范围时为 Integer.MAX_VALUE; 不存在时为 0
     */
    public static int getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // e.g. a 3 GB file gives 2147483647.
        return (int) Math.min(file.length(), Integer.MAX_VALUE);
    }

    /**
     * file: 的 Uri 取其路径, content: 的 Uri 查它在媒体库里的 _data 路径; 都没有时为 null
     */
    public static String getFileByUri(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Reads the first row's _data column; no row, no such column or a query error all
                // end in null, and resolver must be non-null here.
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 照片 EXIF 里记录的旋转角度(0、90、180、270)
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flip and transpose orientations are not handled and count as 0, as do unreadable
            // files.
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
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 按 EXIF 角度把照片转正, 以同名文件存到 saveDir 下, 返回新路径; 失败时返回原路径
     */
    public static String amendRotatePhoto(String originPath, String saveDir) {
        int degree = readPictureDegree(originPath);
        // Decodes at full size; an undecodable file leaves the original path untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(originPath);
        if (bitmap == null) {
            return originPath;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 or 270 the width and height swap, e.g. 4000x3000 becomes 3000x4000; with degree 0
        // createBitmap may return the same bitmap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Keeps the original name, so if saveDir is the source folder the source is overwritten,
        // which works because it is already decoded.
        File out = new File(dir, getFileName(originPath));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // Always written as JPEG at quality 100 whatever the source format, and without EXIF,
            // so the pixels themselves carry the orientation.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return originPath;
        } finally {
            // Skips recycling when createBitmap returned the source itself, so the same bitmap is
            // not recycled twice.
            if (rotated != bitmap) {
                rotated.recycle();
            }
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
