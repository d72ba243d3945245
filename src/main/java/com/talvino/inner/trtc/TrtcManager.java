/*
 * Holds process-wide call state shared by the chat screens and the call watchers: whether a call
 * screen is open, whether an accepted call notification still waits to be joined, the call
 * parameters and the call type. setNotifyData stores a pending call and subscribes to RTC status
 * messages. jumpRtcActivity later hands that call to the audio or video watcher, whose join calls
 * initOpenRtcData to mark the screen open. While a screen is open, the floating methods show, hide
 * or stop the voice or video floating window, or reopen the call activity, choosing by rtcType.
 * onDestroy, reached from the watchers or from an ending status message, clears this state.
 */
package com.talvino.inner.trtc;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.RtcMessageUtils;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.ChatAudioListener;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TrtcAudioManager;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.service.VideoFloatingService;
import com.tencent.liteav.demo.trtc.tm.call.service.VoiceFloatingService;
import com.tencent.liteav.demo.trtc.tm.call.videocall.ChatVideoListener;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TrtcVideoManager;
import com.tencent.liteav.demo.trtc.utils.ActivityUtil;
import com.tencent.liteav.demo.trtc.utils.Contants;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Describe： TRTC操作管理器
 */
public class TrtcManager {
    private static volatile TrtcManager INSTANCE = null;
    /**
     * True between initOpenRtcData(true, ...) and onDestroy. The float, restart and
     * destroy-activity methods do nothing while it is false.
     */
    private boolean isOpenRtcActivity;
    /**
     * Set by setNotifyData and consumed once by jumpRtcActivity. initOpenRtcData and onDestroy
     * also clear it.
     */
    private boolean isAcceptRtcNty = false;
    private TMAudioParam audioParam = null;
    // 1: 语音, 0: 视频
    private int rtcType = 1;
    /**
     * Copied from the param's target user id by setAudioParam. onDestroy leaves this field and
     * roomId unchanged.
     */
    private String fromUserId="";
    private String roomId="";
    private Disposable msg_subscribe;

    public static TrtcManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new TrtcManager();
        }
        return INSTANCE;
    }

    /**
     * Leaves the bus subscription opened by setNotifyData in place. That subscription lasts until
     * onDestroy.
     */
    public void initOpenRtcData(boolean open, TMAudioParam TMAudioParam, int rtcType) {
        isOpenRtcActivity = open;
        setAudioParam(TMAudioParam);
        this.rtcType = rtcType;
        isAcceptRtcNty = false;
    }

    public void setNotifyData(boolean acceptRtc, TMAudioParam TMAudioParam, int rtcType) {
        isAcceptRtcNty = acceptRtc;
        setAudioParam(TMAudioParam);
        this.rtcType = rtcType;
        // Each call replaces the previous bus subscription, so this manager holds at most one
        // status-message listener.
        initDispose();

    }

    public boolean isOpenRtcActivity() {
        return isOpenRtcActivity;
    }

    public void setOpenRtcActivity(boolean openRtcActivity) {
        isOpenRtcActivity = openRtcActivity;
    }

    public boolean isAcceptRtcNty() {
        return isAcceptRtcNty;
    }

    public void setAcceptRtcNty(boolean acceptRtcNty) {
        isAcceptRtcNty = acceptRtcNty;
    }

    public TMAudioParam getAudioParam() {
        return audioParam;
    }

    public void setAudioParam(TMAudioParam audioParam) {
        this.audioParam = audioParam;
        // The param must not be null, because its target user and room are read at once. The
        // target user id becomes fromUserId, which jumpRtcActivity passes to the watcher as the
        // caller.
        fromUserId=audioParam.getTargetUserId();
        roomId=audioParam.getRoomId();
    }

    public int getRtcType() {
        return rtcType;
    }

    public void setRtcType(int rtcType) {
        this.rtcType = rtcType;
    }

    public void onDestroy() {
        if (msg_subscribe != null) {
            msg_subscribe.dispose();
            msg_subscribe = null;
        }
        audioParam = null;
        isOpenRtcActivity = false;
        isAcceptRtcNty = false;
        // rtcType falls back to voice. The floating methods still do nothing, because the open
        // flag is now false.
        rtcType = 1;
    }

    /**
     * 拉起悬浮
     *
     * @param context
     */
    public void showFloatService(Context context) {
        if (getINSTANCE().isOpenRtcActivity()) {
            System.out.println("isOpenRtcActivity onActivityStarted");
            // If the floating service for the call type is running, a local broadcast asks for the
            // window. Otherwise the call activity is reopened. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work from a non-activity context.
            if (rtcType == 1) {
                if (ActivityUtil.isServiceRunning(VoiceFloatingService.class.getName(), context)) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Contants.ACTION_SHOW_FLOATING));
                } else {
                    Intent intent = new Intent(context, TMTRTCAudioCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                if (ActivityUtil.isServiceRunning(VideoFloatingService.class.getName(), context)) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Contants.ACTION_SHOW_FLOATING));
                } else {
                    Intent intent = new Intent(context, TMTRTCVideoCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * 跳转界面
     */
    public void jumpRtcActivity(Context context) {
        if (getINSTANCE().isAcceptRtcNty()) {
            if (audioParam != null) {
                // Video is chosen when rtcType is 0, and voice for any other value. The signed-in
                // user is passed as the target.
                if (rtcType == 0) {
                    TrtcVideoRoomWatcher.getINSTANCE().joinRtcVideoActivity(context, audioParam, fromUserId, DataWatcher.getInstance().getUserId());
                } else {
                    TrtcAudioRoomWatcher.getINSTANCE().joinRtcAudioActivity(context, audioParam, fromUserId, DataWatcher.getInstance().getUserId());
                }
            }
            // Cleared even when no param was stored, so the same notification flag cannot lead to
            // a later join.
            isAcceptRtcNty = false;
        }
    }

    /**
     * 重进
     * @param context
     */
    public void reStartRtcActivity(Context context){
        // Unlike showFloatService, this reopens the activity directly without checking the
        // floating service. It also needs a stored param.
        if (getINSTANCE().isOpenRtcActivity()) {
            if (audioParam != null) {
                if (rtcType == 0) {
                    Intent intent = new Intent(context, TMTRTCVideoCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TMTRTCAudioCallActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 停止悬浮服务
     *
     * @param context
     */
    public void stopFloatService(Context context) {
        if (getINSTANCE().isOpenRtcActivity()) {
            System.out.println("isOpenRtcActivity onActivityStopped");
            // Stops only the service matching the call type, and only if that service is running.
            if (rtcType == 1) {
                if (ActivityUtil.isServiceRunning(VoiceFloatingService.class.getName(), context)) {
                    context.stopService(new Intent(context, VoiceFloatingService.class));
                }
            } else {
                if (ActivityUtil.isServiceRunning(VideoFloatingService.class.getName(), context)) {
                    context.stopService(new Intent(context, VideoFloatingService.class));
                }
            }

        }
    }
    /**
     * 隐藏悬浮服务
     *
     * @param context
     */
    public void hideFloatService(Context context) {
        if (getINSTANCE().isOpenRtcActivity()) {
            System.out.println("isOpenRtcActivity onActivityStopped");
            // The same dismiss broadcast is sent for voice and video calls.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Contants.ACTION_DISMISS_FLOATING));
        }
    }

    private void initDispose() {
        if (msg_subscribe != null) {
            msg_subscribe.dispose();
        }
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

    public void onDestroyActivity(Context context) {
        // The floating service is stopped first. State is cleared only when the call screen's
        // listener exists and has been told that the call ended. Otherwise the open flag and the
        // param remain.
        if (getINSTANCE().isOpenRtcActivity()) {
            System.out.println("isOpenRtcActivity onDestroyActivity");
            if (rtcType == 1) {
                if (ActivityUtil.isServiceRunning(VoiceFloatingService.class.getName(), context)) {
                    context.stopService(new Intent(context, VoiceFloatingService.class));
                }
                ChatAudioListener chatAudioListener = TrtcAudioManager.getINSTANCE().getChatAudioListener();
                if (chatAudioListener != null) {
                    chatAudioListener.onAudioRoomExit("对方已挂断，通话结束");
                    onDestroy();
                }
            } else {
                if (ActivityUtil.isServiceRunning(VideoFloatingService.class.getName(), context)) {
                    context.stopService(new Intent(context, VideoFloatingService.class));
                }
                ChatVideoListener chatVideoListener = TrtcVideoManager.getINSTANCE().getChatVideoListener();
                if (chatVideoListener != null) {
                    chatVideoListener.onVideoRoomExit("对方已挂断，通话结束");
                    onDestroy();
                }
            }

        }
    }


    private void processRtcMsg(MessageInfo messageInfo) {
        int status = RtcMessageUtils.getRtcStatus(messageInfo);
        String this_roomId = RtcMessageUtils.getRtcRoomId(messageInfo);
        // Uses the same room filter as the watchers: a message without a room id passes, and one
        // naming another room is ignored. Unlike the watchers, any of the four end statuses clears
        // state here without needing a call-screen listener.
        if (GeneralUtils.isNotNullOrEmpty(this_roomId)) {
            if (!this_roomId.equals(roomId)) {
                return;
            }
        }
        if (status == RtcState.Cancel.value()) {
            onDestroy();
        } else if (status == RtcState.Refuse.value()) {
            onDestroy();
        } else if (status == RtcState.Handup.value()) {
            onDestroy();
        } else if (status == RtcState.Busy.value()) {
            onDestroy();
        }

    }
}
