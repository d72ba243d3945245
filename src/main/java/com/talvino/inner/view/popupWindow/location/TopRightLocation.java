/*
 * Returns a popup position one anchor height above the parent's y, with x shifted by the full
 * width difference between anchor and popup.
 */
package com.talvino.inner.view.popupWindow.location;

import android.view.View;

/**
 * 对齐某个父亲View的右上角
 */

public class TopRightLocation implements ICalculateLocation {
    @Override
    public int[] calculate(int[] parentViewLocation, View popLayoutView, View anchorView) {

        int[] location = new int[2];

        int xOffset = anchorView.getWidth()  - popLayoutView.getWidth();

        // Example: anchor 300 wide and popup 100 wide give x equal to parent x minus 200.
        location[0] = parentViewLocation[0] - xOffset;
        location[1] = parentViewLocation[1] - anchorView.getHeight();

        return location;
    }
}
