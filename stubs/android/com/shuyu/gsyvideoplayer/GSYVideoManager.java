// Stand-in for GSYVideoPlayer's GSYVideoManager (the SDK is not served): the one engine shared by every player view.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ICacheManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GSYVideoManager implements GSYVideoViewBridge {

    private static GSYVideoManager sInstance;

    private IPlayerManager mPlayer;
    private ICacheManager mCacheManager;
    private GSYVideoPlayer mListener;
    private List<VideoOptionModel> mOptionModelList = new ArrayList<>();

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** Stops and releases the playing video; its view returns to the cover. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYVideoPlayer listener = manager.mListener;
        manager.releaseMediaPlayer();
        if (listener != null) {
            listener.onVideoReset();
        }
    }

    public static void onPause() {
        if (instance().mListener != null) {
            instance().mListener.onVideoPause();
        }
    }

    /**
     * seek is ignored in this stub, while GSYVideoPlayer passes it on to the view's resume.
     */
    public static void onResume(boolean seek) {
        if (instance().mListener != null) {
            instance().mListener.onVideoResume();
        }
    }

    /**
     * The option models are kept, but prepare never hands them to the player, while GSYVideoPlayer
     * applies them to the player it prepares.
     */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        mOptionModelList = optionModelList;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return mOptionModelList;
    }

    /** Deletes the default cache folder and whatever the cache manager keeps. */
    public void clearAllDefaultCache(Context context) {
        File dir = defaultCacheDir(context);
        deleteAll(dir);
        ICacheManager cacheManager = mCacheManager != null ? mCacheManager : CacheFactory.getCacheManager();
        if (cacheManager != null) {
            cacheManager.clearCache(context, dir, null);
        }
    }

    /**
     * Starts preparing url for listener; the view that played before is reset.
     */
    public void prepare(Context context, String url, Map<String, String> header, boolean looping,
                        boolean cacheWithPlay, final GSYVideoPlayer listener) {
        GSYVideoPlayer last = mListener;
        releaseMediaPlayer();
        if (last != null && last != listener) {
            last.onVideoReset();
        }
        mListener = listener;
        String playUrl = url;
        if (cacheWithPlay) {
            mCacheManager = CacheFactory.getCacheManager();
            if (mCacheManager != null) {
                playUrl = mCacheManager.doCacheLogic(context, url, header, defaultCacheDir(context));
            }
        }
        mPlayer = PlayerFactory.getPlayManager();
        final IPlayerManager player = mPlayer;
        mPlayer.initVideoPlayer(context, playUrl, header, looping, new IPlayerManager.Listener() {
            @Override
            public void onPrepared() {
                if (mPlayer == player && mListener != null) {
                    mListener.onPrepared();
                }
            }

            @Override
            public void onCompletion() {
                if (mPlayer == player && mListener != null) {
                    mListener.onAutoCompletion();
                }
            }

            @Override
            public void onError(int what, int extra) {
                if (mPlayer == player && mListener != null) {
                    mListener.onError(what, extra);
                }
            }
        });
    }

    public void setDisplay(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public void releaseMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }
        mListener = null;
    }

    public GSYVideoPlayer listener() {
        return mListener;
    }

    @Override
    public IPlayerManager getPlayer() {
        return mPlayer;
    }

    @Override
    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    private static File defaultCacheDir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
