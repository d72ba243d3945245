// Stand-in for GSYVideoPlayer's VideoAllCallBack (the SDK is not served): playback events of a player view.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    /** Start was pressed while the player had no address to play. */
    void onClickStartError(String url, Object... objects);
}
