/*
 * Shows short toasts through static methods that share one current Toast plus the text and time of
 * the last one shown. show cancels the previous toast so only the latest stays on screen, then
 * records its text and time; showOkToast reads that record to drop repeats. showOkToastNormal
 * bypasses this shared state.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: showOkToast 在 2 秒内不重复弹出同一句话; showOkToastUnlimit 每次都弹; showOkToastNormal 为系统默认提示.
 */
public class ToastUtil {
    private static final long REPEAT_INTERVAL = 2000;
    private static Toast mToast;
    private static String mLastText = "";
    private static long mLastTime = 0;

    public static void showOkToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showOkToast(context, context.getString(resId));
    }

    public static void showOkToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        // With a last toast of "A" at time 0, "A" again at 1500 ms is dropped, but at 2000 ms it
        // is shown, because the check is strictly less than 2000.
        long now = System.currentTimeMillis();
        // 同一句话 2 秒内只显示一次
        if (text.equals(mLastText) && now - mLastTime < REPEAT_INTERVAL) {
            return;
        }
        show(context, text);
    }

    public static void showOkToastUnlimit(Context context, int resId) {
        if (context == null) {
            return;
        }
        showOkToastUnlimit(context, context.getString(resId));
    }

    public static void showOkToastUnlimit(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        // Goes through show, so it still updates the record, and a following showOkToast with the
        // same text can be dropped.
        show(context, text);
    }

    public static void showOkToastNormal(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    private static void show(Context context, String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the static Toast from holding a reference to an Activity.
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
        mLastText = text;
        mLastTime = System.currentTimeMillis();
    }
}
