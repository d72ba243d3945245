package com.talvino.inner.trtc;

import android.app.Activity;
import android.content.Context;

import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SensoesDataUtil;
import com.zennoza.tm.tminner.util.SensoesEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.util.RtcMessageUtils;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.inner.util.ToastUtil;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.videocall.ChatVideoListener;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMRtcVideoEventDelegate;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TrtcVideoManager;
import com.tencent.liteav.demo.trtc.tm.call.videocall.VideoEventCallback;
import com.tencent.liteav.demo.trtc.utils.SystemUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;

/**
 * Describe： TRTCVideoRoom监听器（视频通话，callType 0）
 */
public class TrtcVideoRoomWatcher implements TMRtcVideoEventDelegate {

    private static volatile TrtcVideoRoomWatcher INSTANCE = null;
    private boolean isVideoActivity = false;
    private VideoEventCallback videoEventCallback;
    private String fromUserId;
    private String targetUseId;
    private String roomId = "";
    private Context context;
    private Disposable msg_subscribe;

    public static TrtcVideoRoomWatcher getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TrtcVideoRoomWatcher();
        }
        return INSTANCE;
    }

    public void joinRtcVideoActivity(Context context, TMAudioParam param, String fromUserId, String targetUseId) {
        // rtcType 0: 视频
        TrtcManager.getINSTANCE().initOpenRtcData(true, param, 0);
        isVideoActivity = true;
        this.context = context;
        this.fromUserId = fromUserId;
        this.targetUseId = targetUseId;
        roomId = param.getRoomId();
        param.setRtcAppId(Integer.valueOf(SDKContants.rtcAppId));
        // 先设置 delegate，通话界面在 onCreate 中取用
        TrtcVideoManager.getINSTANCE().setTmRtcVideoEventDelegate(this);
        TMTRTCVideoCallActivity.startCallVideoToSomeone(context, param);
        initDispose();
        if (param.isAnswer()) {
            NotificationManager.getInstance(context).cancelNotificaitonById(fromUserId.hashCode());
        }
    }

    private void initDispose() {
        this.msg_subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                // 1300: RTC 状态通知
                if (messageModel != null && messageModel.getType() == 1300) {
                    processRtcMsg(messageModel.getMessage());
                }
            }
        });
    }

    private void processRtcMsg(MessageInfo messageInfo) {
        int status = RtcMessageUtils.getRtcStatus(messageInfo);
        String this_roomId = RtcMessageUtils.getRtcRoomId(messageInfo);
        if (GeneralUtils.isNotNullOrEmpty(this_roomId) && !this_roomId.equals(roomId)) {
            return;
        }
        if (!isVideoActivity) {
            return;
        }
        String msg = null;
        if (status == RtcState.Cancel.value() || status == RtcState.Handup.value()) {
            msg = "对方已挂断，通话结束";
        } else if (status == RtcState.Refuse.value()) {
            msg = "对方拒绝了你的视频通话请求";
        } else if (status == RtcState.Busy.value()) {
            msg = "对方通话中，请稍后再试";
        }
        ChatVideoListener chatVideoListener = TrtcVideoManager.getINSTANCE().getChatVideoListener();
        if (msg != null && chatVideoListener != null) {
            chatVideoListener.onVideoRoomExit(msg);
            onDestroy();
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int callTime) {
        if (isVideoActivity) {
            TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Handup.value(), callTime, 0, DataWatcher.getInstance().getUserId());
            onDestroy();
        }
    }

    @Override
    public void onStartActivity(Activity activity) {

    }

    @Override
    public void onRemoveActivity(Activity activity) {

    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {

    }

    @Override
    public void onEnterRoom() {
        if (videoEventCallback != null) {
            videoEventCallback.onEnterRoomSuccess();
        }
    }

    @Override
    public void onExitRoom() {
        onDestroy();
    }

    @Override
    public void onError() {
        ToastUtil.showOkToast(context, "进入房间异常");
        onDestroy();
    }

    @Override
    public void onRefuse() {
        TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Refuse.value(), 0, 0, DataWatcher.getInstance().getUserId());
        onDestroy();
    }

    @Override
    public void onHandUp(String userId, int callTime) {
        // 在 onDestroy 清空 roomId 之前上报
        sendTrackInfo(callTime);
        TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Handup.value(), callTime, 0, DataWatcher.getInstance().getUserId());
        onDestroy();
    }

    @Override
    public void onCancel() {
        TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Cancel.value(), 0, 0, DataWatcher.getInstance().getUserId());
        onDestroy();
    }

    @Override
    public void onSelfNetworkBadQuality() {

    }

    @Override
    public void onConnectionLost(boolean isLost) {
        if (!isVideoActivity) {
            return;
        }
        // 只在前台时结束通话
        if (!SystemUtils.isRunningForeground(TMApplication.getContext())) {
            return;
        }
        onDestroy();
    }

    @Override
    public void onOtherNetworkBadQuality() {

    }

    public void setVideoEventCallback(VideoEventCallback videoEventCallback) {
        this.videoEventCallback = videoEventCallback;
    }

    public void onDestroy() {
        if (msg_subscribe != null) {
            msg_subscribe.dispose();
            msg_subscribe = null;
        }
        roomId = "";
        videoEventCallback = null;
        isVideoActivity = false;
        TrtcManager.getINSTANCE().onDestroy();
    }

    /**
     * 上报通话时长埋点
     */
    public void sendTrackInfo(int callTime) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("roomId", roomId);
            jsonObject.put("callTime", callTime);
            jsonObject.put("sponsor", ShowNameUtils.showNameWithoutUserAlias(fromUserId));
            jsonObject.put("member", ShowNameUtils.showNameWithoutUserAlias(targetUseId));
            jsonObject.put("callType", 0);
            SensoesDataUtil.strack(SensoesEventName.RTCTimeEvent.eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
