// Stand-in for GSYVideoPlayer's GSYVideoViewBridge (the SDK is not served): what a player view sees of the manager.
package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public interface GSYVideoViewBridge {

    /** The engine playing now, or null when nothing was started. */
    IPlayerManager getPlayer();

    /** Length of the playing video in ms, 0 when unknown. */
    long getDuration();
}
