/*
 * Turns each connectivity-change broadcast into one onNetChange call on the callback given at
 * construction.
 */
package com.tencent.liteav.demo.trtc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.liteav.demo.trtc.impl.RtcNetworkChangeCallback;

/**
 * 网络变化广播，回调网络类型，无网络时为 -1
 */
public class RtcNetWorkBroadcastReceiver extends BroadcastReceiver {
    private RtcNetworkChangeCallback mCallback;

    public RtcNetWorkBroadcastReceiver(RtcNetworkChangeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and a null callback are ignored, so nothing is reported.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || mCallback == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active but not yet connected network also reports -1; otherwise the value is
        // NetworkInfo.getType(), such as ConnectivityManager.TYPE_WIFI.
        if (info == null || !info.isConnected()) {
            mCallback.onNetChange(-1);
        } else {
            mCallback.onNetChange(info.getType());
        }
    }
}
