/*
 * Reads image metadata without decoding pixels and turns sizes into display values.
 * getImageSize(String) reads only the image bounds, asks getImageOrientation for the EXIF
 * rotation, and swaps width and height for images rotated 90 or 270 degrees. The two
 * machingImageSize methods then fit a width and height into a box whose edges lie between a
 * shortest and a longest length. getImageSize(long) formats a byte count as KB, M or 1G+ text, and
 * the class keeps no state beyond its two edge constants.
 */
package com.talvino.inner.util;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.text.DecimalFormat;

/**
 * 限制图片尺寸
 */

public class ImageUtil
{
    /**
     * Longest display edge, 180 dp passed through DensityUtil.dip2px once when the class is
     * initialized; the two-argument machingImageSize uses it where the other overload uses
     * maxSize.
     */
    public static final int IMAGE_MAX = DensityUtil.dip2px(180); //大图最长边
    /**
     * Shortest display edge, from 80 dp; the ratio IMAGE_MAX / IMAGE_MIN decides when an image
     * counts as too wide or too tall to keep its proportions.
     */
    public static final int IMAGE_MIN = DensityUtil.dip2px(80); //大图最短边
    /**
     * Returns an ExifInterface orientation constant. It falls back to ORIENTATION_NORMAL when the
     * extension is "video", when the decoder does not report image/jpeg, and when any step throws,
     * so callers always get a usable value.
     */
    public static int getImageOrientation(String imgPath) {
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            String extension = MimeTypeMap.getFileExtensionFromUrl(imgPath);
            String smalltype = extension.toLowerCase();
            if (smalltype.equals("video")) {
                return ExifInterface.ORIENTATION_NORMAL;
            }

            BitmapFactory.decodeFile(imgPath, bitmapOptions);

            // Only JPEG files are asked for an EXIF orientation; the null check covers files the
            // decoder could not identify.
            if (bitmapOptions.outMimeType != null && bitmapOptions.outMimeType.toLowerCase().contains("image/jpeg")) {
                return new ExifInterface(imgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } else {
                return ExifInterface.ORIENTATION_NORMAL;
            }

        } catch (Exception ex) {
            // A failure in the extension lookup, the decode or the EXIF read is only printed, and
            // the method then falls through to ORIENTATION_NORMAL.
            ex.printStackTrace();
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Format a size in bytes as a readable string.
     * @param size size in bytes
     * @return formatted size text
     */
    public static String getImageSize(long size) {
        //1B
        if(size < (1 << 10)){
            // Values below 1024 bytes are reported as "1KB".
            return "1KB";
        }
        //KB
        else if(size < (1 << 20)){
            // Shifting by 10 divides by 1024 and truncates, so 1536 bytes gives "1KB" and 2048
            // gives "2KB".
            return (size >> 10)+ "KB";
        }
        //M
        else if(size < (1 << 30)){
            // Keeps at most one decimal: 1572864 bytes gives "1.5M", and exactly 1048576 gives
            // "1M".
            DecimalFormat format = new DecimalFormat("0.#");
            return format.format(size / (1024f * 1024)) + "M";
        }
        else{
            return "1G+";
        }
    }


    /**
     * 根据宽高 计算最佳展示的尺寸
     */
    public static Point machingImageSize(int imgWidth, int imgHeight) {
        // Starts from an IMAGE_MAX square, which is returned unchanged for a zero width or height.
        // Images at least IMAGE_MAX / IMAGE_MIN as wide as tall get the fixed IMAGE_MAX by
        // IMAGE_MIN box, and those at most IMAGE_MIN / IMAGE_MAX get IMAGE_MIN by IMAGE_MAX.
        // Ratios in between keep their proportions, with one edge pinned by the first case that
        // matches.
        Point imagePoint = new Point(IMAGE_MAX, IMAGE_MAX);
        if (imgWidth == 0 || imgHeight == 0) {
            return imagePoint;
        }

        //界面上的显示尺寸
        int resultViewW;
        int resultViewH;

        float imgRatioWH = (float) imgWidth / imgHeight;
        float standardRatioWH = (float) IMAGE_MAX / IMAGE_MIN;
        float standardRatioHW = (float) IMAGE_MIN / IMAGE_MAX;

        if (imgRatioWH >= standardRatioWH) { // 大于标准宽高比
            resultViewW = IMAGE_MAX;
            resultViewH = IMAGE_MIN;
        } else {
            if (imgRatioWH > standardRatioHW && imgRatioWH < standardRatioWH) { // 在标准比例范围内

                if (imgWidth >= imgHeight){

                    if (imgHeight >= IMAGE_MAX) {//最大高，有可能溢出
                        resultViewW = IMAGE_MAX;
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);

                    } else if (imgWidth <= IMAGE_MIN) { //最小宽，有可能溢出
                        resultViewH = IMAGE_MIN;
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);
                    } else if (imgWidth > IMAGE_MIN && imgHeight > IMAGE_MIN && imgHeight < IMAGE_MAX) {
                        //$ 稳定框 高
                        resultViewW = IMAGE_MAX;
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);
                    }else if (imgHeight < IMAGE_MIN && imgWidth > IMAGE_MIN && imgWidth < IMAGE_MAX){
                        //$ 稳定框 宽
                        resultViewH = IMAGE_MIN;
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);

                    }else{
                        //正常
                        resultViewW = imgWidth;
                        resultViewH = imgHeight;
                    }

                }else {

                    if (imgWidth >= IMAGE_MAX) {
                        resultViewH = IMAGE_MAX;
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);
                    } else if (imgHeight <= IMAGE_MIN) {
                        resultViewW = IMAGE_MIN;
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);
                    }else if (imgHeight > IMAGE_MAX && imgWidth < IMAGE_MAX && imgWidth > IMAGE_MIN){
                        //$ 稳定框 宽
                        resultViewH = IMAGE_MAX;
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);
                    }else if (imgWidth < IMAGE_MIN && imgHeight < IMAGE_MAX && imgHeight > IMAGE_MIN){
                        //$ 稳定框 高
                        resultViewW = IMAGE_MIN;
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);
                    }else{
                        //正常
                        resultViewW = imgWidth;
                        resultViewH = imgHeight;
                    }

                }

            } else { // 小于标准高宽比
                resultViewW = IMAGE_MIN;
                resultViewH = IMAGE_MAX;
            }
        }

        imagePoint.x = resultViewW;
        imagePoint.y = resultViewH;
        return imagePoint;
    }

    /**
     * 根据宽高 计算最佳展示的尺寸
     */
    public static Point machingImageSize(int imgWidth, int imgHeight, int maxSize, int minSize) {
        // Uses the same rules as the two-argument overload with caller-chosen edges. With maxSize
        // 180 and minSize 80, 500 by 100 (ratio 5, at least 2.25) gives 180 by 80, 100 by 500
        // (ratio 0.2, at most 0.44) gives 80 by 180, and 400 by 300 gives 180 by 135.
        Point imagePoint = new Point(maxSize, maxSize);
        if (imgWidth == 0 || imgHeight == 0) {
            return imagePoint;
        }

        //界面上的显示尺寸
        int resultViewW;
        int resultViewH;

        float imgRatioWH = (float) imgWidth / imgHeight;
        float standardRatioWH = (float) maxSize / minSize;
        float standardRatioHW = (float) minSize / maxSize;

        if (imgRatioWH >= standardRatioWH) { // 大于标准宽高比
            resultViewW = maxSize;
            resultViewH = minSize;
        } else {
            if (imgRatioWH > standardRatioHW && imgRatioWH < standardRatioWH) { // 在标准比例范围内

                if (imgWidth >= imgHeight){

                    if (imgHeight >= maxSize) {//最大高，有可能溢出
                        resultViewW = maxSize;
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);

                    } else if (imgWidth <= minSize) { //最小宽，有可能溢出
                        resultViewH = minSize;
                        // In this branch, a width at or below minSize means both edges are at most
                        // minSize, so 60 by 50 is enlarged to 96 by 80.
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);
                    } else if (imgWidth > minSize && imgHeight > minSize && imgHeight < maxSize) {
                        //$ 稳定框 高
                        resultViewW = maxSize;
                        // Mid-sized landscape images are stretched to the full width, so 100 by 90
                        // gives 180 by 162.
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);
                    }else if (imgHeight < minSize && imgWidth > minSize && imgWidth < maxSize){
                        //$ 稳定框 宽
                        resultViewH = minSize;
                        // Short, narrow landscape images are raised to minSize height: 150 by 70
                        // gives 171 by 80, with the width truncated from 171.4.
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);

                    }else{
                        //正常
                        resultViewW = imgWidth;
                        resultViewH = imgHeight;
                    }

                }else {

                    if (imgWidth >= maxSize) {
                        resultViewH = maxSize;
                        // A portrait width of at least maxSize pins the height instead, so 200 by
                        // 400 gives 90 by 180.
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);
                    } else if (imgHeight <= minSize) {
                        resultViewW = minSize;
                        // 50 by 60 gives 80 by 96, since both edges are at most minSize here.
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);
                    }else if (imgHeight > maxSize && imgWidth < maxSize && imgWidth > minSize){
                        //$ 稳定框 宽
                        resultViewH = maxSize;
                        resultViewW = (int) (resultViewH * (float) imgWidth / imgHeight);
                    }else if (imgWidth < minSize && imgHeight < maxSize && imgHeight > minSize){
                        //$ 稳定框 高
                        resultViewW = minSize;
                        // 70 by 150 gives 80 by 171, with the height truncated from 171.4.
                        resultViewH = (int) (resultViewW * (float) imgHeight / imgWidth);
                    }else{
                        //正常
                        resultViewW = imgWidth;
                        resultViewH = imgHeight;
                    }

                }

            } else { // 小于标准高宽比
                resultViewW = minSize;
                resultViewH = maxSize;
            }
        }

        imagePoint.x = resultViewW;
        imagePoint.y = resultViewH;
        return imagePoint;
    }


    /**
     * 获取图片的尺寸
     */
    public static Point getImageSize(String path) {
        // Reports the size as it is displayed: a 3000 by 4000 file with a 90-degree EXIF tag comes
        // back as 4000 by 3000. The file is opened once here for bounds and again inside
        // getImageOrientation.
        Point point = new Point();
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        point.x = bitmapOptions.outWidth;
        point.y = bitmapOptions.outHeight;
        int degree = ImageUtil.getImageOrientation(path);
        if (degree == ExifInterface.ORIENTATION_ROTATE_90 || degree == ExifInterface.ORIENTATION_ROTATE_270) {
            // 旋转90或270度时交换宽高
            point.x = point.x ^ point.y;
            // These are the second and third steps of an XOR swap that needs no temporary: with x
            // 3 and y 5, x first became 6, now y becomes 3, and then x becomes 5.
            point.y = point.x ^ point.y;
            point.x = point.x ^ point.y;
        }
        return point;
    }
}
