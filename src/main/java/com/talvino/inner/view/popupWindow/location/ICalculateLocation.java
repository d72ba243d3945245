/*
 * Contract for turning a parent location, popup view and anchor into an x,y pair.
 */
package com.talvino.inner.view.popupWindow.location;

import android.view.View;

/**
 * 有一些pop是定位在某个控件的指定位置上了
 */

public interface ICalculateLocation {
    public int[] calculate(int[] parentViewLocation, View popLayoutView, View anchorView);
}
