/*
 * Carries taps on room tiles to the host: camera side, profile, and per-user fill, video and audio
 * toggles, with the stream type for fill and video.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

/**
 * 房间画面上的点击事件
 */
public interface IVideoLayoutForRoomListener {

    void onClickFrontCameraForRoom(boolean isFrontCamera);

    void onClickProfileForRoom(String userId, boolean isProfile);

    void onClickItemFillForRoom(String userId, int streamType, boolean fill);

    void onClickItemMuteVideoForRoom(String userId, int streamType, boolean mute);

    void onClickItemMuteAudioForRoom(String userId, boolean mute);
}
