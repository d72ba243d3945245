/*
 * Lifecycle hooks each bridge manager implements: setup with a context, and cleanup on quit.
 */
package com.talvino.inner.bridge;

import android.content.Context;

/**
 * 桥梁统一生命周期管理接口
 */

public interface BridgeLifeCycleListener {
    void initOnApplicationCreate(Context context);
    void clearOnApplicationQuit();
}
