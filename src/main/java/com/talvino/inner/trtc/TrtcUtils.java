/*
 * Static helpers that build call parameters from friend data and send RTC messages.
 * getTMAudioParam looks up the friend for a call. sendRtcTextMsg builds an RTC message, publishes
 * it inside the app and sends it. sendRtcOverReq sends the end-of-call request that the watchers
 * issue on hang-up, refuse, cancel and remote leave.
 */
package com.talvino.inner.trtc;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;

/**
 * Describe： 音视频通话工具类
 */
public class TrtcUtils {


    public static TMAudioParam getTMAudioParam(String userId, String roomId, String userModle, boolean answer, String targetUserId) {
        // Stays null when the friend is unknown or cannot be converted to a view model, so callers
        // must check the result.
        TMAudioParam TMAudioParam = null;
        FriendModel friendModel = MTCoreData.getDefault().getFriendModelByfid(userId);
        if (GeneralUtils.isNotNull(friendModel) && GeneralUtils.isNotNull(friendModel.getFriend())) {
            FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(friendModel);
            if (friendInfoVM != null && friendInfoVM.getFriend() != null) {
                TMAudioParam = new TMAudioParam(userId, friendInfoVM.displayName(), friendInfoVM.avatarUrl(), roomId, userModle, answer,targetUserId);
            }
        }
        return TMAudioParam;
    }

    /**
     * 发送RTC状态
     *
     * @param tousername
     * @param rtcStatus
     */
    public static void sendRtcTextMsg(String tousername, String text, int rtcStatus, int callTime, String userId, String roomId) {
        // The sender is the signed-in user, and the timestamp comes from server time rather than
        // the device clock.
        String username = DataWatcher.getInstance().getUserId();
        long timeStamp = TimeHelper.getServerTimeStamp();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.RTC_A);
        messageInfo.setFromUserId(username);
        messageInfo.setToUserId(tousername);
        messageInfo.setContactType(0);
        messageInfo.resetRtcMedia(rtcStatus, roomId, callTime, userId);
        messageInfo.setMessage(text);
        messageInfo.setTimestamp(timeStamp);
        messageInfo.setResend(false);
        // 103: 新消息通知
        MessageModel model = new MessageModel(103, messageInfo);
        // The model is stored in MTCoreData before the notice is built, because the notice reads
        // it back from there. The network send comes last.
        MTCoreData.getDefault().setMessageModel(model);
        BizMtNotice sdkNotice = new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel());
        BizRxBus.getDefault().post(sdkNotice);
        ChatUtils.sendMessage(messageInfo);
    }

    /**
     * 发送结束消息
     *
     * @param roomId
     * @param fromid
     * @param toid
     * @param status
     */
    public static void sendRtcOverReq(String roomId, String fromid, String toid, int status, int callTime, int callType, String userId) {
        MessageInfo messageInfo = new MessageInfo();
        // Only getMsgMeta of a message filled by resetRtcMedia is sent, serialized to a JSON
        // string with fastjson. The room, users and callType are passed alongside it.
        messageInfo.resetRtcMedia(status, roomId, callTime, userId);
        ChatUtils.asynRtcOverReq(roomId, fromid, toid, JSONObject.toJSONString(messageInfo.getMsgMeta()), callType);
    }

}
