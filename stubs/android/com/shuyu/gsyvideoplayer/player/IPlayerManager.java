// Stand-in for GSYVideoPlayer's IPlayerManager (the SDK is not served): the playback engine behind a player view.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public interface IPlayerManager {

    /**
     * Events of the engine, reported to GSYVideoManager.
     */
    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);
    }

    /**
     * Opens url and prepares it asynchronously; listener hears the outcome.
     */
    void initVideoPlayer(Context context, String url, Map<String, String> header, boolean looping, Listener listener);

    void setSurface(Surface surface);

    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void setVolume(float left, float right);

    void release();
}
