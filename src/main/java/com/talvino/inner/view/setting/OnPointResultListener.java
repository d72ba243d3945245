/*
 * Callback that receives a rating result as a star count.
 */
package com.talvino.inner.view.setting;

/**
 * 打分结果
 */

public interface OnPointResultListener {
    public void onPointResult(int star);
}
