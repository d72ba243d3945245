// Stand-in for Sangfor SSL VPN's logger (the SDK is not served): writes to the Android log.
package com.sangfor.ssl.service.utils.logger;

public class Log {

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
