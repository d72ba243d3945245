/*
 * Returns the parent's x unchanged and the parent's y minus one anchor height; the popup's own
 * size is not used.
 */
package com.talvino.inner.view.popupWindow.location;

import android.view.View;

/**
 * 对齐左上角
 */
public class TopLeftLocation implements ICalculateLocation {
    @Override
    public int[] calculate(int[] parentViewLocation, View popLayoutView, View anchorView) {

        int[] location = {parentViewLocation[0], parentViewLocation[1] - anchorView.getHeight()};

        return location;
    }
}
