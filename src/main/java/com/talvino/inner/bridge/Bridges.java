/*
 * Names the bridge keys and binds four of them to one manager instance each. The core service and
 * recorder keys have no manager entry.
 */
package com.talvino.inner.bridge;

import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.bridge.session.UserSession;

/**
 * 桥梁，所有需要或者属于桥梁的数据的注册请先加到这个地方<br/>
 */

public class Bridges {
	/** 核心服务 */
	public static final String CORE_SERVICE = "com.talvino.inner.CORE_SERVICE";
	/** 文件 */
	public static final String LOCAL_FILE_STORAGE = "com.talvino.inner.LOCAL_FILE_STORAGE";
	/** 请求 */
	public static final String HTTP = "com.talvino.inner.HTTP";
	/** 默认的存储器 */
	public static final String SHARED_PREFERENCE = "com.talvino.inner.SHARED_PREFERENCE";
	/** 用户，属于单例桥梁数据 */
	public static final String USER_SESSION = "com.talvino.inner.USER_SESSION";
	/** 语音盒子 */
	public static final String RECORDER = "com.talvino.inner.RECORDER";

	public enum BridgesManager{
		/**
		 * Each constant pairs one of the keys above with its manager.
		 */
		FILE(Bridges.LOCAL_FILE_STORAGE, new LocalFileStorageManager()),
		SP(Bridges.SHARED_PREFERENCE, new FTSharedPrefManager()),
		USER(Bridges.USER_SESSION, new UserSession()),
		REQUEST(Bridges.HTTP, new OkHttpManager());

		/**
		 * Created once when the enum loads, so every lookup for a key returns this same object.
		 */
		BridgeLifeCycleListener manager;
		String bridgeKey;

		BridgesManager(String bridgeKey, BridgeLifeCycleListener manager) {
			this.bridgeKey = bridgeKey;
			this.manager = manager;
		}

		/**
		 * Scans the constants in order and returns the first manager whose key equals the
		 * argument. It returns null when none matches, e.g. for CORE_SERVICE or RECORDER.
		 */
		public static BridgeLifeCycleListener getListenerByKey(String key){
			BridgeLifeCycleListener result = null;
			for(BridgesManager manager:BridgesManager.values()){
				if(manager.bridgeKey.equals(key)){
					result = manager.manager;
					break;
				}
			}
			return result;
		}
	}
}
