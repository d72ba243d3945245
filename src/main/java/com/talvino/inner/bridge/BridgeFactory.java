/*
 * Holds one shared registry that maps bridge keys to lifecycle-managed service objects. init
 * rebuilds the registry and eagerly registers the file storage, preference, user session and HTTP
 * managers, handing each one to BridgeLifeCycleSetKeeper. getBridge returns a cached entry, or
 * looks the key up in Bridges.BridgesManager, initialises that object with the given context and
 * caches it. destroy drops the registry, after which getBridge starts a new empty one.
 */
package com.talvino.inner.bridge;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * 桥梁工厂: <br/>
 * 1. 获取桥梁时若工厂为空则new一个出来 <br/>
 * 2. 未注册的桥梁按key取出对应Manager并初始化 <br/>
 * 3. 桥梁在这里做统一存储，并交给生命周期管理. <br/>
 */
public class BridgeFactory {
    private static BridgeFactory model;

    private BridgeFactory() {
    }

    /**
     * Iteration follows the order in which bridges were registered.
     */
    private LinkedHashMap<String, Object> mBridges = new LinkedHashMap<>();

    public static void init(Context context) {
        model = null;
        model = new BridgeFactory();
        // 存储器初始化
        model.initLocalFileStorageManager();
        model.initPreferenceManager();
        model.initUserSession();
        model.initCoreServiceManager();
        // 请求
        model.initOkHttpManager();
    }

    public static void destroy() {
        model.mBridges = null;
        // Manager instances live in the enum constants, so after destroy a later getBridge returns
        // the same objects again and initialises them anew.
        model = null;
    }

    /**
     * These helpers write through the static model field rather than this, so model must already
     * be assigned when they run, as init does.
     */
    private void initLocalFileStorageManager() {
        BridgeLifeCycleListener listener = Bridges.BridgesManager.FILE.manager;
        model.mBridges.put(Bridges.LOCAL_FILE_STORAGE, listener);
        BridgeLifeCycleSetKeeper.getInstance().trustBridgeLifeCycle(listener);
    }

    public static <V> V getBridge(String key, Context context){
        if(model == null){
            model = new BridgeFactory();
        }
        Object bridge = model.mBridges.get(key);
        if(null == bridge){
            bridge = Bridges.BridgesManager.getListenerByKey(key);
            ((BridgeLifeCycleListener) bridge).initOnApplicationCreate(context);
            model.mBridges.put(key, bridge);
        }
        // Unchecked cast: the caller's target type must match the stored object, or a
        // ClassCastException surfaces at the call site.
        return (V) bridge;
    }

    private void initPreferenceManager() {
        BridgeLifeCycleListener listener = Bridges.BridgesManager.SP.manager;
        model.mBridges.put(Bridges.SHARED_PREFERENCE, listener);

        BridgeLifeCycleSetKeeper.getInstance().trustBridgeLifeCycle(listener);
    }

    private void initOkHttpManager(){
        BridgeLifeCycleListener listener = Bridges.BridgesManager.REQUEST.manager;
        model.mBridges.put(Bridges.HTTP, listener);

        BridgeLifeCycleSetKeeper.getInstance().trustBridgeLifeCycle(listener);
    }

    private void initUserSession(){
        BridgeLifeCycleListener listener = Bridges.BridgesManager.USER.manager;
        model.mBridges.put(Bridges.USER_SESSION, listener);
        BridgeLifeCycleSetKeeper.getInstance().trustBridgeLifeCycle(listener);
    }

    private void initCoreServiceManager(){

    }
}
