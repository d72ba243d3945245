// Stand-in for GSYVideoPlayer's CacheFactory (the SDK is not served): which ICacheManager playback with cache uses.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {

    private static Class<? extends ICacheManager> sCacheManager;

    public static void setCacheManager(Class<? extends ICacheManager> cacheManager) {
        sCacheManager = cacheManager;
    }

    /**
     * A new cache manager of the set class, or null when none was set.
     */
    public static ICacheManager getCacheManager() {
        if (sCacheManager == null) {
            return null;
        }
        try {
            return sCacheManager.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + sCacheManager, e);
        }
    }
}
