/*
 * Placement options for the prompt popup; each constant carries a function that turns the source
 * view's screen position into the popup's top-left corner.
 */
package com.talvino.inner.view.popupWindow;

import android.view.View;

/**
 * 弹出菜单相对被点击 view 的位置; calculateLocation 由被点击 view 的屏幕坐标算出弹出位置的左上角
 */
public enum Location {
    /** 被点击 view 上方, 水平居中 */
    TOP_CENTER(new ICalculateLocation() {
        @Override
        public int[] calculate(int[] srcLocation, View srcView, PromptView promptView) {
            int[] location = new int[2];
            // Uses the popup's measured size, so it must be measured first; e.g. a view at (100,
            // 500), 80 wide, with a popup of 120x40 gives (80, 460).
            location[0] = srcLocation[0] + srcView.getWidth() / 2 - promptView.getMeasuredWidth() / 2;
            location[1] = srcLocation[1] - promptView.getMeasuredHeight();
            return location;
        }
    });

    public final ICalculateLocation calculateLocation;

    Location(ICalculateLocation calculateLocation) {
        this.calculateLocation = calculateLocation;
    }

    public interface ICalculateLocation {
        int[] calculate(int[] srcLocation, View srcView, PromptView promptView);
    }
}
