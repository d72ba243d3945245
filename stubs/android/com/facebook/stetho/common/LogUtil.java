// Stand-in for Stetho's LogUtil (Maven Central serves no Stetho jar): logs under the stetho tag.
package com.facebook.stetho.common;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "stetho";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
