// Stand-in for an internal class of Meizu push (the SDK is not served): whether Meizu's push service is installed.
package com.meizu.cloud.pushsdk.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {

    private static final String PUSH_SERVICE_PACKAGE = "com.meizu.cloud";

    public static boolean b(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
