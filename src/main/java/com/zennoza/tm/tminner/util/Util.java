package com.zennoza.tm.tminner.util;

import com.zennoza.library_album.MimeType;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;

public class Util {
    /**
     * Maps the file extension of the given name to a {@link VideoExtend}, matched against {@link MimeType} extensions.
     * Unknown extensions fall back to MP4.
     *
     * @param mimeType file name or path
     * @return
     */
    public static VideoExtend getVideoExtend(String mimeType) {
        String ext = getFileExt(mimeType);
        if (MimeType.MP4.mExtensions.contains(ext)) {
            return VideoExtend.MP4;
        }
        if (MimeType.MPEG.mExtensions.contains(ext)) {
            return VideoExtend.MPEG;
        }
        if (MimeType.QUICKTIME.mExtensions.contains(ext)) {
            return VideoExtend.MOV;
        }
        if (MimeType.THREEGPP.mExtensions.contains(ext) ||
                MimeType.THREEGPP2.mExtensions.contains(ext)) {
            return VideoExtend.THREEGPP;
        }
        if (MimeType.MKV.mExtensions.contains(ext)) {
            return VideoExtend.MKV;
        }
        if (MimeType.WEBM.mExtensions.contains(ext)) {
            return VideoExtend.WEBM;
        }
        if (MimeType.TS.mExtensions.contains(ext)) {
            return VideoExtend.TS;
        }
        if (MimeType.AVI.mExtensions.contains(ext)) {
            return VideoExtend.AVI;
        }
        // The "unkonw" marker from getFileExt also ends up here.
        return VideoExtend.MP4;
    }


    /**
     * 取文件后缀名.
     *
     * @param fileName 文件名
     * @return 后缀名
     */
    public static String getFileExt(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            // No dot, or a dot as the last character as in "a.", yields the marker. "a.b.mp4" and
            // ".mp4" both yield "mp4".
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        return "unkonw";
    }
}
