/*
 * Passes a room waiting status notice to the UI. It reads the expo id, sender domain user id,
 * status number, head url and nickname, turning any null string field into an empty string. These
 * values go into a map that is posted as a waiting-status event. No state is stored; any exception
 * is caught and only its message is logged.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.HashMap;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyRtcRoomWaitingStatusProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());


    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.RoomWaitingStatusNty nty = Messages.RoomWaitingStatusNty.parseFrom(message.getBody());
            printReceived(message.getHead(), nty);

            // Each string field is turned from null into "", so every string key in the map holds
            // a non-null value.
            String expoId = nty.getExpoId() == null ? "" : nty.getExpoId();
            String fromDomainUserId = nty.getFromDomainUserId() == null ? "" : nty.getFromDomainUserId();
            // The status is passed on as the enum's wire number, boxed as an Integer.
            int status = nty.getStatus().getNumber();
            String headUrl = nty.getHeadUrl() == null ? "" : nty.getHeadUrl();
            String nickname = nty.getNickname() == null ? "" : nty.getNickname();


            Map<String, Object> map = new HashMap<>();
            map.put("expoId", expoId);
            map.put("fromDomainUserId", fromDomainUserId);   //来源DomainUserId用户
            map.put("status", status);       //房间内状态
            map.put("headUrl", headUrl);       //用户头像
            map.put("nickname", nickname);       //用户昵称

            // Receivers must use these exact keys; status is the only value that is not a String.
            MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_RTC_ROOM_WAITING_STATUS_NTY, map);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel));

        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.getMessage());
        }
    }
}
