/*
 * Drives one side of a TRTC audio call, or a video call through callType, from the chat app.
 * joinRtcAudioActivity records the room and both users, opens the call screen, registers this
 * object as the TrtcAudioManager event delegate and subscribes to the message bus. Call-screen
 * events (hang-up, refuse, cancel, remote leave) send an end-of-call request through TrtcUtils.
 * RTC status messages from the bus end the call from the peer's side. The end paths run through
 * onDestroy, which drops the subscription, resets the room and active flag, and then clears
 * TrtcManager's shared state.
 */
package com.talvino.inner.trtc;

import android.app.Activity;
import android.content.Context;

import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.util.RtcMessageUtils;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.inner.util.ToastUtil;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.ChatAudioListener;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMRtcAudioEventDelegate;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TrtcAudioManager;
import com.tencent.liteav.demo.trtc.tm.call.delegate.AudioEventCallback;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.utils.SystemUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe： TRTCAudioRoom监听器
 */
public class TrtcAudioRoomWatcher implements TMRtcAudioEventDelegate {

    private static volatile TrtcAudioRoomWatcher INSTANCE = null;
    /**
     * True from joinRtcAudioActivity until onDestroy. It gates bus messages, remote-leave and
     * connection-lost handling.
     */
    private boolean isAudioActivity = false;
    private AudioEventCallback audioEventCallback;
    private String fromUserId;
    private String targetUseId;
    /**
     * Room of the current call. onDestroy resets it to empty, and bus messages are matched against
     * it.
     */
    private String roomId = "";
    private Context context;
    private ChatAudioListener chatAudioListener;
    private Disposable msg_subscribe;
    // 1: 语音, 0: 视频 (TrtcVideoRoomWatcher)
    private final int callType;

    TrtcAudioRoomWatcher() {
        this(1);
    }

    /**
     * callType flows into TrtcManager, the refusal text, every end-of-call request and the
     * call-time tracking event.
     */
    TrtcAudioRoomWatcher(int callType) {
        this.callType = callType;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TrtcAudioRoomWatcher getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TrtcAudioRoomWatcher();
        }
        return INSTANCE;
    }

    public void joinRtcAudioActivity(Context context, TMAudioParam param, String fromUserId, String targetUseId) {
        // Marks the call's type in TrtcManager before the activity starts. This also clears the
        // pending-notification flag, so jumpRtcActivity cannot join a second time.
        TrtcManager.getINSTANCE().initOpenRtcData(true, param, callType);
        isAudioActivity = true;
        this.context = context;
        this.fromUserId = fromUserId;
        this.targetUseId = targetUseId;
        roomId = param.getRoomId();
        // The app id from the SDK constants is parsed as an integer here. A non-numeric value
        // makes Integer.valueOf throw before the screen opens.
        param.setRtcAppId(Integer.valueOf(SDKContants.rtcAppId));
        startCallScreen(context, param);
        // A new bus subscription is opened on each join, replacing any previous one; it is disposed on the next join or in onDestroy.
        initDispose();
        chatAudioListener = TrtcAudioManager.getINSTANCE().getChatAudioListener();
        // For an answered call, the notification keyed by the hash code of the caller id is
        // removed.
        if (param.isAnswer()) {
            NotificationManager.getInstance(context).cancelNotificaitonById(fromUserId.hashCode());
        }
    }

    void startCallScreen(Context context, TMAudioParam param) {
        TMTRTCAudioCallActivity.startCallSomeone(context, param);
        // Registering the delegate makes this object the receiver of call-screen callbacks such as
        // onHandUp and onEnterRoom.
        TrtcAudioManager.getINSTANCE().setTmRtcAudioEventDelegate(this);
    }

    private void initDispose() {
        if (msg_subscribe != null) {
            msg_subscribe.dispose();
        }
        // Only bus messages of type 1300 reach processRtcMsg. Null models and other types are
        // dropped.
        this.msg_subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    int msgType = messageModel.getType();
                    // 1300: RTC 状态通知
                    if (msgType == 1300) {
                        processRtcMsg(messageModel.getMessage());
                    }

                }
            }
        });
    }


    private void processRtcMsg(MessageInfo messageInfo) {
        int status = RtcMessageUtils.getRtcStatus(messageInfo);
        String this_roomId = RtcMessageUtils.getRtcRoomId(messageInfo);
        // A message without a room id is not filtered by room. One naming a different room is
        // ignored. Example: with roomId "r1", a message for "r2" returns here, and one with no
        // room id continues.
        if (GeneralUtils.isNotNullOrEmpty(this_roomId)) {
            if (!this_roomId.equals(roomId)) {
                return;
            }
        }
        if (!isAudioActivity) {
            return;
        }

        // Cancel, refuse, hang-up and busy each end the call, but only when the call screen's
        // listener is registered. Without one, nothing is shown and onDestroy is not called, so the
        // subscription stays open.
        if (status == RtcState.Cancel.value()) {
            if (onRoomExit("对方已挂断，通话结束")) {
                onDestroy();
            }
        } else if (status == RtcState.Refuse.value()) {
            if (onRoomExit("对方拒绝了你的" + (callType == 0 ? "视频" : "语音") + "通话请求")) {
                onDestroy();
            }
        } else if (status == RtcState.Handup.value()) {
            if (onRoomExit("对方已挂断，通话结束")) {
                onDestroy();
            }
        } else if (status == RtcState.Busy.value()) {
            if (onRoomExit("对方通话中，请稍后再试")) {
                onDestroy();
            }
        }

    }

    /**
     * Shows the end of the call on the call screen; false when no screen listens.
     */
    boolean onRoomExit(String msg) {
        // Reads the manager's current listener rather than the one cached at join, so a screen
        // registered later is still reached.
        ChatAudioListener chatAudioListener = TrtcAudioManager.getINSTANCE().getChatAudioListener();
        if (chatAudioListener == null) {
            return false;
        }
        chatAudioListener.onAudioRoomExit(msg);
        return true;
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int callTime) {
        // Reports a hang-up with the elapsed call time, then tears down. When no call is active,
        // nothing is sent.
        if (isAudioActivity) {
            TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Handup.value(), callTime, callType, DataWatcher.getInstance().getUserId());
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
        // Without a registered callback, entry into the room goes unreported.
        if (audioEventCallback != null) {
            audioEventCallback.onEnterRoomSuccess();
        }
    }

    @Override
    public void onExitRoom() {
        onDestroy();
    }

    @Override
    public void onError() {
        // The toast uses the context stored by the last join. Teardown follows without any end
        // request.
        ToastUtil.showOkToast(context, "进入房间异常");
        onDestroy();
    }


    @Override
    public void onRefuse() {
        // Refuse and cancel report a call time of 0, unlike hang-up, which passes the screen's
        // callTime.
        TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Refuse.value(), 0, callType, DataWatcher.getInstance().getUserId());
        onDestroy();
    }

    @Override
    public void onHandUp(String userId, int callTime) {
        // Tracking must run first because it reads roomId, which onDestroy resets to empty.
        sendTrackInfo(callTime);
        TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Handup.value(), callTime, callType, DataWatcher.getInstance().getUserId());
        onDestroy();
    }

    @Override
    public void onCancel() {
        TrtcUtils.sendRtcOverReq(roomId, fromUserId, targetUseId, RtcState.Cancel.value(), 0, callType, DataWatcher.getInstance().getUserId());
        onDestroy();
    }

    @Override
    public void onSelfNetworkBadQuality() {

    }

    @Override
    public void onConnectionLost(boolean isLost) {
        // The isLost value is not consulted. The call ends only when one is active and the app is
        // in the foreground, and no end request is sent.
        if (!isAudioActivity) {
            return;
        }
        if (!SystemUtils.isRunningForeground(TMApplication.getContext())) {
            return;
        }
        onDestroy();
    }


    @Override
    public void onOtherNetworkBadQuality() {

    }

    public void setAudioEventCallback(AudioEventCallback audioEventCallback) {
        this.audioEventCallback = audioEventCallback;
    }

    public void onDestroy() {
        // A second call only repeats the resets, since the subscription is set to null after
        // disposal.
        if (msg_subscribe != null) {
            msg_subscribe.dispose();
            msg_subscribe = null;
        }
        roomId = "";
        audioEventCallback = null;
        isAudioActivity = false;
        // Also clears TrtcManager, so its open-activity flag and stored parameters end with this
        // call.
        TrtcManager.getINSTANCE().onDestroy();
    }

    /**
     * 上报通话时长埋点
     *
     * @param callTime
     */
    public void sendTrackInfo(int callTime) {
        try {
            // The payload holds the room, the duration, both users' display names without alias,
            // and callType. A JSONException is only printed, and the event is then not sent.
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("roomId", roomId);
            jsonObject.put("callTime", callTime);
            jsonObject.put("sponsor", ShowNameUtils.showNameWithoutUserAlias(fromUserId));
            jsonObject.put("member", ShowNameUtils.showNameWithoutUserAlias(targetUseId));
            // The same callType as passed to sendRtcOverReq.
            jsonObject.put("callType", callType);
            SensorsDataUtil.strack(SensorsEventName.RTCTimeEvent.eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
