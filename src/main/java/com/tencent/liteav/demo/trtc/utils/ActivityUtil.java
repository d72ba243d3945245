/*
 * Checks whether a service with the given class name appears among the running services that
 * ActivityManager reports.
 */
package com.tencent.liteav.demo.trtc.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

    /**
     * 服务是否在运行
     *
     * @param className 服务的完整类名
     */
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null list yields false rather than an error.
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the list without a size cap.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // Exact, case-sensitive class-name match; entries without a component are skipped.
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
