/*
 * Pairs each video format code with its MIME subtype text, the part after the slash, and looks
 * that text up by code.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 视频格式编号 (msgMeta 中多媒体的 extend) 及其 MIME 子类型
 */
public enum VideoExtend {
    MP4(0, "mp4"),
    MPEG(1, "mpeg"),
    MOV(2, "quicktime"),
    THREEGPP(3, "3gpp"),
    MKV(4, "x-matroska"),
    WEBM(5, "webm"),
    TS(6, "mp2ts"),
    AVI(7, "avi");

    private final int value;
    private final String type;

    VideoExtend(int value, String type) {
        this.value = value;
        this.type = type;
    }

    public int value() {
        return value;
    }

    /**
     * 格式编号对应的视频 MIME 子类型, 未知编号按 mp4 处理
     */
    public static String getType(Integer extend) {
        for (VideoExtend videoExtend : values()) {
            // The null test comes before the unboxing compare, so getType(null) skips every
            // constant and returns "mp4"; getType(2) gives "quicktime".
            if (extend != null && videoExtend.value == extend) {
                return videoExtend.type;
            }
        }
        return MP4.type;
    }
}
