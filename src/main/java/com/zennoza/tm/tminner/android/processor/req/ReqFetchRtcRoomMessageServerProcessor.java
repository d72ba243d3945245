/*
 * Requests one page of up to 20 group messages for an RTC room, older than a timestamp taken from
 * the LoadMessage, newest first. It keeps no time window of its own: the room id and the upper
 * bound come straight from the argument. When the TCP service is disconnected or reconnection has
 * not succeeded, it posts a WHAT_RTC_ROOM_ADD_MSG_FAIL notice on BizRxBus and sends nothing.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.conversation.LoadMessage;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqFetchRtcRoomMessageServerProcessor extends
        AbstractProcessor<LoadMessage, Void> {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public Void doRequest(LoadMessage loadMsgObejct) {
        // 获取消息
        fetch_request(loadMsgObejct);
        return super.doRequest(loadMsgObejct);
    }

    private void fetch_request(LoadMessage loadMsgObejct) {

        // Both conditions must hold to send; if either fails, the UI side learns of it only
        // through the posted failure notice.
        if (!tcpService().isConnected() || !MTCoreService.isReconnectSuccess()) {
            BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                    HandlerMsg.WHAT_RTC_ROOM_ADD_MSG_FAIL));
            BizRxBus.getDefault().post(notice);
            return;
        }
        try {
            logger.error("ReqFetchRtcRoomMessageServerProcessor "+loadMsgObejct.getRecentId());

            Messages.FetchMessageReq.Builder msgReq = Messages.FetchMessageReq.newBuilder();
            msgReq.setType(Messages.RecentContactType.GROUP);
            msgReq.setGroupId(loadMsgObejct.getRecentId());

            msgReq.setReqId(1);
            msgReq.setCount(20);
            // A lower bound of 0 leaves the range open below, so the page is bounded only by the
            // before timestamp and the count of 20.
            msgReq.setAfterTimestamp(0);
            msgReq.setBeforeTimestamp(loadMsgObejct.getTimeStamp());
            msgReq.setOrder(Messages.Order.DESC);

            asynSend(MTCmd.RSP_FETCH_RTC_ROOM_MESSAGE_SERVER.getValue(), msgReq.build());
        } catch (Exception e) {
            // Exceptions while building or sending are only logged; no failure notice is posted on
            // this path.
            logger.error("fetch_request " + e);
        }
    }
}
