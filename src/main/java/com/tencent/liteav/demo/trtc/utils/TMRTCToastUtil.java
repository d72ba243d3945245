/*
 * Shows a short toast; a null context shows nothing instead of failing.
 */
package com.tencent.liteav.demo.trtc.utils;

import android.content.Context;
import android.widget.Toast;

public class TMRTCToastUtil {

    public static void showOkToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
