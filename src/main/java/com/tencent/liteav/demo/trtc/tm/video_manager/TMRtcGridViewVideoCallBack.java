/*
 * Lets the grid room screen report room entry, head counts, departures, errors, AR events and
 * profile taps to its host, and ask the host for user details, which come back through the given
 * UserInfoCallback.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import java.util.List;

/**
 * 宫格房间界面的事件回调
 */
public interface TMRtcGridViewVideoCallBack {

    void onEnterRoomSuccess();

    void onJoinRoomPersonNum(int num);

    void onRemoteUserLeaveRoom(String userId);

    void onErrorEvent();

    void onUserArClick(String userId);

    void onGetArMarkingNum(int num);

    void onArAudienceOnSuccess();

    void onARTrackingState(int state);

    void onAbnormalExitRoom(int errorNum);

    void onClickProfileForRoom(String userId);

    void onUserDetailInfo(String userId, UserInfoCallback callback);

    void onGetAllUserDetailInfo(List<String> userIds, UserInfoCallback callback);
}
