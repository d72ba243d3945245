/*
 * Returns a popup position one anchor height below the parent's y, with x shifted by half the
 * width difference between anchor and popup.
 */
package com.talvino.inner.view.popupWindow.location;

import android.view.View;

/**
 * 底部居中
 */
public class BottomCenterLocation implements ICalculateLocation {
    @Override
    public int[] calculate(int[] parentViewLocation, View popLayoutView, View anchorView) {

        int[] location = new int[2];

        int xOffset = (anchorView.getWidth() - popLayoutView.getWidth()) / 2;

        // Example: anchor 300 wide and popup 100 wide give xOffset 100, so x is parent x minus
        // 100.
        location[0] = parentViewLocation[0] - xOffset;
        location[1] = parentViewLocation[1] + anchorView.getHeight();

        return location;
    }
}
