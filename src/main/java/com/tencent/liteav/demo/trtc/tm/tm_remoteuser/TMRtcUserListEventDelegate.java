/*
 * Pushes room membership, audio and video availability, AR volume and single-user refreshes into
 * the member list, each keyed by userId.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

/**
 * 房间成员变化，通知成员列表刷新
 */
public interface TMRtcUserListEventDelegate {

    void onUserJoinRoom(String userId);

    void onUserLeaveRoom(String userId);

    void onUserAudioStatus(String userId, boolean available);

    void onUserVideoStatus(String userId, boolean available);

    void updateArAudioVolume(String userId, int volume);

    void onUpdateSingleUser(String userId);
}
