/*
 * Broadcast receiver that forwards each received Intent to the BroadcastCallback given to its
 * constructor. It keeps no state of its own, and the registering page decides how to use the
 * Intent.
 */
package com.talvino.inner.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收拍照完成的广播(com.talvino.inner.camera_action), 交给注册它的页面处理
 */
public class CameraFileBroadcast extends BroadcastReceiver {
    private BroadcastCallback mCallback;

    public CameraFileBroadcast(BroadcastCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null callback the broadcast is silently dropped.
        if (mCallback != null) {
            mCallback.onReceive(intent);
        }
    }
}
