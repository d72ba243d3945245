/*
 * Returns a popup position one anchor height above the parent's y, with x shifted by half the
 * width difference between anchor and popup.
 */
package com.talvino.inner.view.popupWindow.location;

import android.view.View;

/**
 * 顶部居中
 */

public class TopCenterLocation implements ICalculateLocation {
    @Override
    public int[] calculate(int[] parentViewLocation, View popLayoutView, View anchorView) {

        int[] location = new int[2];

        // Integer division truncates: anchor 301 and popup 100 give xOffset 100.
        int xOffset = (anchorView.getWidth() - popLayoutView.getWidth()) / 2;

        location[0] = parentViewLocation[0] - xOffset;
        location[1] = parentViewLocation[1] - anchorView.getHeight();

        return location;
    }
}
