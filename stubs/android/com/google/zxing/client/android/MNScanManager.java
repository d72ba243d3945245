// Stand-in for MNZXing's MNScanManager (the scanner library is not served): opens a capture screen and hands its
// outcome to the caller's callback.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.other.MNScanCallback;

public class MNScanManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCLE = 2;
    public static final String INTENT_KEY_RESULT_SUCCESS = "INTENT_KEY_RESULT_SUCCESS";
    public static final String INTENT_KEY_RESULT_ERROR = "INTENT_KEY_RESULT_ERROR";

    private static MNScanCallback sCallback;

    /** Starts captureActivity (a CaptureActivity); callback hears its outcome once. */
    public static void startScan(Activity activity, MNScanCallback callback, Class<?> captureActivity) {
        sCallback = callback;
        activity.startActivity(new Intent(activity, captureActivity));
    }

    static void deliver(int resultCode, Intent data) {
        MNScanCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
