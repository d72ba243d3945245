/*
 * Answers whether the app may draw overlay windows.
 */
package com.tencent.liteav.demo.trtc.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class RtcPermissionUtils {

    /**
     * 是否有悬浮窗权限；6.0 以下无需申请
     */
    public static boolean checkFloatPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23, so older versions return true without
        // calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
