/*
 * Callback through which a registered page receives the Intent of a capture-finished broadcast.
 */
package com.talvino.inner.activity.camera;

import android.content.Intent;

/**
 * 拍照完成广播的回调
 */
public interface BroadcastCallback {
    void onReceive(Intent data);
}
