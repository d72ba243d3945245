// Stand-in for Tencent XG push's XGPushManager (the SDK is not served): this stand-in shows no notifications, so an
// activity never starts from one of them.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

    /** Tells the SDK that activity started, for notification-click reporting; nothing to report here. */
    public static void onActivityStarted(Activity activity) {
    }
}
