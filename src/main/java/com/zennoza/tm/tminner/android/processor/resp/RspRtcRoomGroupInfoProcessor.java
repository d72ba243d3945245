/*
 * Turns the server's group-info reply for a voice conference room into a
 * WHAT_RTC_ROOM_JOIN_SUCCESS notice carrying the room id and group id. If the reply has no room
 * id, nothing is posted. Any parse or other exception is logged and swallowed, so listeners simply
 * get no notice.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 获取语音会议室所属群信息
 */
public class RspRtcRoomGroupInfoProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.GroupInfoRsp rsp = Messages.GroupInfoRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            // A null or empty room id ends handling quietly. The group id is passed on as
            // received, even if it is empty.
            if (GeneralUtils.isNotNullOrEmpty(rsp.getRoomId())) {
                String roomId = rsp.getRoomId();
                String groupId = rsp.getGroupId();

                Map<String, Object> map = new HashMap<>();
                map.put("roomId", roomId);
                map.put("groupId", groupId);

                BizMtNotice bizMtNotice =
                        new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RTC_ROOM_JOIN_SUCCESS, map));

                BizRxBus.getDefault().post(bizMtNotice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

    }
}
