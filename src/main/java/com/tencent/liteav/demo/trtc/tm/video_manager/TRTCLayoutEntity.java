package com.tencent.liteav.demo.trtc.tm.video_manager;

import com.tencent.liteav.demo.trtc.tm.layout.TMRoomVideoLayoutForMic;

/**
 * 一个麦位：画面与占用它的用户；userId 为 "" 且 streamType 为 -1 表示空闲
 */
public class TRTCLayoutEntity {
    public TMRoomVideoLayoutForMic layout;
    public String userId = "";
    public int streamType = -1;
}
