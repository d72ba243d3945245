package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 视频扩展名
 */
public enum VideoExtend {
    MP4("mp4"),
    MPEG("mpeg"),
    MOV("mov"),
    THREEGPP("3gp"),
    MKV("mkv"),
    WEBM("webm"),
    TS("ts"),
    AVI("avi");

    private final String value;

    VideoExtend(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * 视频格式名; 未知的扩展名按 mp4 处理
     */
    public static String getType(String extend) {
        for (VideoExtend type : values()) {
            if (type.value.equalsIgnoreCase(extend)) {
                return type.value;
            }
        }
        return MP4.value;
    }
}
