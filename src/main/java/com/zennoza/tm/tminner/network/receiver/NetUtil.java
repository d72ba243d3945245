/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, whether
 * it is Wi-Fi, or a NetworkEvent that classifies it.
 */
package com.zennoza.tm.tminner.network.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;

/**
 * 网络状态工具
 */
public class NetUtil {

    /**
     * A null context or a missing service yields null, which every caller here treats as no
     * network.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * WIFI: CONNECTED_WIFI, 其他网络: CONNECT_MOBILE, 无网络: LOST_CONNECT
     */
    public static NetworkEvent getNetworkState(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected, such as one still connecting, counts as
        // lost.
        if (info == null || !info.isConnected()) {
            return new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT);
        }
        // Any other connected type, e.g. Ethernet or VPN, is reported as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECTED_WIFI);
        }
        return new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_MOBILE);
    }

    /**
     * 是否连接 WIFI
     */
    public static boolean getWifiApState(Context context) {
        // Same checks as the Wi-Fi case of getNetworkState, returned as a boolean.
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
