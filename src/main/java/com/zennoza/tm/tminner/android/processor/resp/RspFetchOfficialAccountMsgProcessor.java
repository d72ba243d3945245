/*
 * Processes a server reply to an official-account message fetch. The reply is parsed and, when
 * hasMore is set, the page cursor is advanced and another fetch is queued. Each message becomes an
 * OfficialAccountMsg row with status "1", and the official-account latest-message cache and
 * conversation are updated. The finally block always runs asynDump2Db, which inserts rows and
 * acknowledges new ones to the server. It also notifies the fetch monitor and, on the last page,
 * saves the fetch time. A reply without an account id still reaches asynDump2Db, with an empty
 * list and an empty id.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.local.LocalFetchMessageMonitorProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchOfficialMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.LastTimestamp;
import greendao.gen.OfficialAccountMsg;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 处理公众号离线消息拉取响应
 */
public class RspFetchOfficialAccountMsgProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol req) throws Throwable {
        List<OfficialAccountMsg> officialAccountMsgs = new ArrayList<OfficialAccountMsg>();
        String removeReq = "";
        boolean isHasMore = false;
        try {
            Messages.FetchOfficialAccountMessageRsp rsp = Messages.FetchOfficialAccountMessageRsp
                    .parseFrom(req.getBody());
            this.printReceived(req.getHead(), rsp);
            isHasMore = rsp.getHasMore();
            removeReq = rsp.getOfficialAccountId();
            if (GeneralUtils.isNullOrEmpty(removeReq)) {
                // The finally block still runs after this return.
                return;
            }
            if (rsp.getMessageCount() > 0) {
                // The last message's timestamp becomes the cursor for this account's next page.
                long timestamp =  rsp.getMessage(rsp.getMessageCount()-1).getTimestamp();
                if(isHasMore) {
                    ReqFetchOfficialMessageProcessor processor = (ReqFetchOfficialMessageProcessor) MTCmd.REQ_FETCH_OFFICIAL_ACCOUNT.getProcessor();
                    processor.updateOfficialFetchBeforeTimestamp(removeReq ,timestamp);
                    SDKUtils.removeReqId(removeReq,3);
                }
                // The cursor is advanced whenever hasMore is set, but the follow-up request is
                // sent only when login status is at least 1.
                if (rsp.getHasMore() && MTDtManager.getDefault().getLoginStatus() >= 1) {
                    CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_FETCH_OFFICIAL_ACCOUNT)
                            .getProcessor(), removeReq);
                }

                // isFlag holds only the result of the most recent setLastMsg call that ran. If the
                // first message sets true and a later, older message skips the call, it stays
                // true; a later false result overwrites it.
                boolean isFlag = false;

                for (Messages.OfficialAccountMessage msg : rsp.getMessageList()) {
                    OfficialAccountMsg msgModel = new OfficialAccountMsg();
                    Pb2DbBean.toOfficialAccountMsg(msgModel, msg);
                    msgModel.setUserId(getUserId());
                    msgModel.setStatus("1");
                    officialAccountMsgs.add(msgModel);
        
                    MessageInfo msgInfo = new MessageInfo();
                    msgInfo.parseFrom(msgModel);

                    // Session type 3 is the value used for official accounts with lastestMessage
                    // and setLastMsg throughout this file.
                    MessageInfo storeMessageInfo = MTDtManager.getDefault().lastestMessage(
                            removeReq, 3);
                    if (storeMessageInfo == null || storeMessageInfo.getTimestamp() <= msgInfo.getTimestamp()) {
                        isFlag =
                                MTDtManager.getDefault().setLastMsg(msgModel.getOfficialAccountId(),
                                        msgInfo, 3);
                    }
                }

                // The conversation is updated once per page, from whatever the cache now holds as
                // latest, not once per message.
                if (isFlag && !MTDtManager.getDefault().isInLogining()) {
                    MessageInfo messageInfo = MTDtManager.getDefault().lastestMessage(removeReq, 3);

                    ConversationInfoModel conversationInfoModel = updateConversation(messageInfo, true);
                    if (GeneralUtils.isNotNull(conversationInfoModel) && !conversationInfoModel.isWindowOpend()) {
                        MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT);
                        BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel);
                        BizRxBus.getDefault().post(notice);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        } finally {
            logger.debug("asynDump2Db" + removeReq);
            asynDump2Db(officialAccountMsgs, isHasMore, removeReq);
        }
    }

    /**
     * dump to db
     */
    private void asynDump2Db(List<OfficialAccountMsg> officialAccountMsgs, boolean isHasMore,
            String removeReq) {
        //getDataTimestamp
        long last = lastTimestampDb().getDataTimestamp(getUserId(), removeReq,
                3L);

        // Collects acknowledgements for messages that are newly inserted and newer than the saved
        // fetch time.
        List<Messages.ReceivedOfficialMsg> receivedOfficialMsgs = new ArrayList<>();

        for (OfficialAccountMsg message : officialAccountMsgs) {
            // A false insert is treated as a duplicate. It is skipped and not acknowledged.
            boolean hasInserted = officialMsgDb().insert(message);
            if (!hasInserted) {
                logger.warn("插入公众号离线消息时候发现重复");
                continue;
            }
            // Only messages after the saved timestamp are acknowledged: with a saved value of
            // 1000, a message at 1200 is acked and one at 900 is not.
            if (message.getTimestamp() > last) {
                Messages.ReceivedOfficialMsg.Builder receivedMsg = Messages.ReceivedOfficialMsg
                        .newBuilder();
                receivedMsg.setOfficialId(message.getOfficialAccountId());
                receivedMsg.setSendId(message.getSendId());
                receivedOfficialMsgs.add(receivedMsg.build());
            }
        }

        // The monitor is notified on every page and receives hasMore. The person-message path, by
        // contrast, notifies only on its last page.
        logger.debug("插入群离线消息" + removeReq);

        ((LocalFetchMessageMonitorProcessor) MTCmd.LOCAL_FETCHMESSAGEMONITOR.getProcessor())
                .onFetchResp(Messages.RecentContactType.OFFICIAL_ACCOUNT, removeReq, isHasMore);


        if (GeneralUtils.isNotNull(receivedOfficialMsgs) && receivedOfficialMsgs.size() > 0) {
            // All acknowledgements from this page go out in a single receive request.
            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MSG_RECEIVE).getProcessor().doRequest(receivedOfficialMsgs);
        }
        // The fetch time is recorded only once the server reports no more pages.
        if (!isHasMore)
            updateFetchOfficialMessageTimestamp(NTPTime.now(), removeReq);
    }

    /**
     * Runs synchronously, unlike the person-message variant. It saves a LastTimestamp keyed by the
     * account id with type 10102, and only logs errors.
     */
    private void updateFetchOfficialMessageTimestamp(final long l, String removeReq) {
        try {
            LastTimestamp lastTimestamp = new LastTimestamp();
            lastTimestamp.setContactId(removeReq);
            lastTimestamp.setTimestamp(l);
            lastTimestamp.setUserId(getUserId());
            lastTimestamp.setType(10102L);
            lastTimestampDb().addOrUpdate(lastTimestamp);

            AllConversationInfoModel all =
                    MTCoreData.getDefault().getAllConversationInfoModel();
            if (!GeneralUtils.isNull(all)
                    && !GeneralUtils.isNull(all.getConversationList())) {
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
