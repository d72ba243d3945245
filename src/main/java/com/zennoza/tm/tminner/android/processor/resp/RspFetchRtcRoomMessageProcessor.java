/*
 * Processes a group-message fetch reply for RTC rooms, and only for reqId 1. Each message is
 * turned into a GroupMessageDB row, the list is reversed into MessageInfo objects and posted on
 * BizRxBus under WHAT_RTC_ROOM_ADD_MSG_LIST_TO_FIRST, keyed by group id. No rows are persisted
 * here. isHasMore stays false and is passed along but never read.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspFetchRtcRoomMessageProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol req) throws Throwable {
        List<GroupMessageDB> personMessages = new ArrayList<>();
        boolean isHasMore = false;
        String removeReq = "";
        // Defaults to 0, so if parsing fails asynDump2Db does nothing.
        int reqId = 0;
        try {
            Messages.FetchGroupMessageRsp rsp = Messages.FetchGroupMessageRsp.parseFrom(req.getBody());
            this.printReceived(req.getHead(), rsp);
            removeReq = rsp.getGroupId();
            reqId = rsp.getReqId();
            // Returning here still runs finally. If reqId was already 1, an empty list is posted
            // under the empty group id.
            if (GeneralUtils.isNullOrEmpty(removeReq)) {
                return;
            }
            // Any reqId other than 1 is ignored and produces no notice.
            if (reqId == 1) {
                if (rsp.getGroupMessageCount() > 0) {
                    for (Messages.GroupMessage msg : rsp.getGroupMessageList()) {
                        GroupMessageDB msgModel = new GroupMessageDB();
                        Pb2DbBean.toGroupMessage(msgModel, msg);
                        msgModel.setUserId(getUserId());
                        personMessages.add(msgModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        } finally {
            logger.debug("asynDump2Db" + removeReq);
            asynDump2Db(personMessages, isHasMore, removeReq, reqId);
        }
    }

    /**
     * Runs on the calling thread. It builds a one-entry map from group id to messages, stores it
     * on MTCoreData and posts that same model.
     */
    private void asynDump2Db(List<GroupMessageDB> personMessages, boolean isHasMore, String removeReq, int reqId) {
        if (reqId == 1) {
            logger.info("asynDump2Db reqId = " + reqId);
            List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
            // Backward iteration reverses the order: response rows A, B, C are posted as C, B, A.
            for (int i = personMessages.size() - 1; i >= 0; i--) {
                GroupMessageDB expensiveMessage = personMessages.get(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.parseFrom(expensiveMessage);
                messageInfos.add(messageInfo);
            }
            Map<String, List<MessageInfo>> groupList = new HashMap<>();
            groupList.put(removeReq, messageInfos);
            MTCoreData.getDefault().setMessageModel(new MessageModel(groupList, HandlerMsg.WHAT_RTC_ROOM_ADD_MSG_LIST_TO_FIRST));
            BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault()
                    .getMessageModel());
            BizRxBus.getDefault().post(notice);
        }

    }
}
