/*
 * Receiver for CONNECTIVITY_ACTION that maps the active network to -1, 0 or 1 and forwards the
 * value to the callback. getNetWorkState is also static, so it can be polled directly without a
 * broadcast.
 */
package com.talvino.inner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvino.inner.impl.NetworkChangeCallback;

/**
 * 网络变化广播: 把当前网络回调给界面, -1 无网络, 0 WiFi, 1 移动网络
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_MOBILE = 1;

    private final NetworkChangeCallback mCallback;

    public NetWorkBroadcastReceiver(NetworkChangeCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Constructed with a null callback, it receives broadcasts but reports nothing.
        if (mCallback != null) {
            mCallback.onNetChange(getNetWorkState(context));
        }
    }

    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected type other than WiFi, such as ethernet, is reported as mobile.
        return NETWORK_MOBILE;
    }
}
