// Stand-in for Bugly's entry class of its upgrade/hot-fix service (the served crashreport_upgrade needs Tinker,
// which no registry serves). It keeps the settings it is given; crash reports go through the served CrashReport.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static String appId;
    public static boolean isDevelopmentDevice;

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        Bugly.isDevelopmentDevice = isDevelopmentDevice;
    }

    public static void init(Context context, String appId, boolean isDebug) {
        Bugly.appId = appId;
    }
}
