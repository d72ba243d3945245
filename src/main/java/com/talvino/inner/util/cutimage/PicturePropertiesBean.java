/*
 * Holds a source path, a save path and an output width and height, all given at construction; only
 * the output size has getters.
 */
package com.talvino.inner.util.cutimage;

/**
 * 剪切后图片的属性: 原图路径、保存路径和输出宽高
 */
public class PicturePropertiesBean {
    private String srcPath;
    private String savePath;
    private int outputX;
    private int outputY;

    public PicturePropertiesBean(String srcPath, String savePath, int outputX, int outputY) {
        this.srcPath = srcPath;
        this.savePath = savePath;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }
}
