/*
 * Host-side hooks for joins, leaves, poor network and camera switches in the room.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

/**
 * 房间事件，由接入方实现
 */
public interface TMRtcCloudRoomEventDelegate {

    void onUserJoinRoom(String userId);

    void onUserLeaveRoom(String userId);

    void onOtherUserLeaveRoom(String userName);

    void onNetworkBadQuality();

    void onSwitchCamera();
}
