/*
 * Gives picture formats fixed int codes 0 to 4 for the extend field, read through value().
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 图片格式编号 (msgMeta 中多媒体的 extend)
 */
public enum PictureExtend {
    JPG(0),
    PNG(1),
    GIF(2),
    BMP(3),
    WEBP(4);

    private final int value;

    PictureExtend(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
