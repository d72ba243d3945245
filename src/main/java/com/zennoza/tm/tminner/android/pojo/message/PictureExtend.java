package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 图片扩展名
 */
public enum PictureExtend {
    JPG("jpg"),
    PNG("png"),
    GIF("gif");

    private final String value;

    PictureExtend(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
