package com.talvino.inner.bridge;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 桥梁生命周期管理员: 按登记的顺序统一初始化和释放所有桥梁
 */
public class BridgeLifeCycleSetKeeper {
    private static final BridgeLifeCycleSetKeeper instance = new BridgeLifeCycleSetKeeper();
    private final Set<BridgeLifeCycleListener> mBridgeLifeCycleListeners = new LinkedHashSet<>();

    private BridgeLifeCycleSetKeeper() {
    }

    public static BridgeLifeCycleSetKeeper getInstance() {
        return instance;
    }

    /**
     * 登记一个需要统一管理生命周期的桥梁, 重复登记只算一次
     */
    public synchronized void trustBridgeLifeCycle(BridgeLifeCycleListener listener) {
        if (listener != null) {
            mBridgeLifeCycleListeners.add(listener);
        }
    }

    public synchronized void initOnApplicationCreate(Context context) {
        for (BridgeLifeCycleListener listener : mBridgeLifeCycleListeners) {
            listener.initOnApplicationCreate(context);
        }
    }

    public synchronized void clearOnApplicationQuit() {
        for (BridgeLifeCycleListener listener : mBridgeLifeCycleListeners) {
            listener.clearOnApplicationQuit();
        }
        mBridgeLifeCycleListeners.clear();
    }
}
