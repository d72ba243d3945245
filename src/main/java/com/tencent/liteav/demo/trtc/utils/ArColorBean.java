/*
 * Holds one RGB triple fixed at construction and read through getters; ARColorManager builds its
 * palette from these without range checks.
 */
package com.tencent.liteav.demo.trtc.utils;

/**
 * 涂鸦颜色
 */
public class ArColorBean {
    private int r;
    private int g;
    private int b;

    public ArColorBean(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
