// Stand-in for Bugly's hot-fix service (patches are pushed by its server and applied by Tinker, neither of
// which can be had here). It holds the switches and the listener; no patch ever arrives, so none is applied.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;

public class Beta {
    public static boolean enableHotfix;
    public static boolean canAutoDownloadPatch;
    public static boolean canAutoPatch;
    public static boolean canNotifyUserRestart;
    public static BetaPatchListener betaPatchListener;

    public static void installTinker() {
    }

    public static void applyDownloadedPatch() {
    }
}
