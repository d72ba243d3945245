// Stand-in for GSYVideoPlayer's ICacheManager (the SDK is not served): caches a stream while it plays.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import java.io.File;
import java.util.Map;

public interface ICacheManager {

    /**
     * Returns the address the player should open for url: a cached or caching copy, or url itself.
     *
     * @param cachePath folder for the cache, or null for the default one
     */
    String doCacheLogic(Context context, String url, Map<String, String> header, File cachePath);

    /**
     * Deletes the cache of url, or the whole cache folder when url is null.
     */
    void clearCache(Context context, File cachePath, String url);

    void release();
}
