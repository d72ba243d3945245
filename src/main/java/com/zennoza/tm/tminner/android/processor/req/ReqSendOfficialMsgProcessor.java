/*
 * Sends a user's message to an official account over TCP and keeps the local copy's send status in
 * step with the outcome. doRequest rejects the send when the connection is down, storing the
 * message as failed. Otherwise it converts the message to a database row, and sendOfficialMsg
 * builds and sends the protobuf, registering an AsynContent that carries the MessageInfo. The
 * server receipt, matched by client sequence id in onReceipt, marks the message sent (status 1),
 * while onTimeout marks it failed (status 0). Each outcome rewrites the row, updates the
 * MTDtManager last-message cache and posts BizRxBus notices for the message and conversation
 * views.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractHttpOperationSupportProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.OfficialAccountMsg;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 移动端发送订阅号消息
 *
 */
public class ReqSendOfficialMsgProcessor extends AbstractHttpOperationSupportProcessor<MessageInfo, java.lang.Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public java.lang.Void doRequest(MessageInfo message) {
        // Always false, so sendOfficialMsg takes the path that registers a timeout entry.
        boolean copy = false;
        // Needs both a live TCP connection and a finished reconnect. If either is missing, the
        // message is stored as failed and the base doRequest is not called.
        if (!tcpService().isConnected() || !MTCoreService.isReconnectSuccess()) {
            notifyMessageSendFail(message);
            return null;
        }
        // Only contact type 3 is sent. Other types return without sending or storing anything.
        if (message.getContactType().equals(3)) {
            OfficialAccountMsg msg = paraseMsgToDb(message);
            sendOfficialMsg(message, msg, copy);
        }
        return null;
    }

    /**
     * Returns asynSend's result, or -1 after marking the message failed if anything throws.
     */
    private int sendOfficialMsg(MessageInfo message, OfficialAccountMsg msg, boolean isForward) {
        try {
            long lastTimestamp = lastTimestampDb().getDataTimestamp(getUserId(), message.getOfficialAccountId(),message.getContactType().intValue());
            long curTime = System.currentTimeMillis();
            // Compares the local and NTP clocks. If they differ by under 30 minutes (1,800,000
            // ms), the message timestamp minus 1 ms is used; otherwise MTDtManager's second
            // message time for the conversation is used. For example, local 1,000,000 and NTP
            // 2,500,000 differ by 1,500,000, so the timestamp path is taken.
            long curNtpTime = NTPTime.now();
            long cha = Math.abs(curTime - curNtpTime);
            long messageTime = 0;
            if (cha < (1000 * 60 * 30)) {
                messageTime = msg.getTimestamp() - 1;
            } else {
                messageTime = MTDtManager.getDefault().getSecondMessageTime(message.getOfficialAccountId(), message.getContactType());
            }
            //消息时间晚于最近一次加载消息的时间戳时，开启会话
             if (messageTime > lastTimestamp) {
                 MTSDKCore.getDefault().conversationOpenOrClosed(message.getContactType(), message.getOfficialAccountId(), true);
             }
            Messages.OfficialAccountMessage.Builder builder = Messages.OfficialAccountMessage.newBuilder();
            // Fields come from the converted row rather than the MessageInfo, so the row's values
            // are what the server receives.
            builder.setFromType(Messages.OfficialMsgFromType.MSG_FROM_CLI_MSG);
            builder.setFromUserId(msg.getFromUserId());
            builder.setMeta(msg.getMeta());
            builder.setMsg(msg.getMsg());
            builder.setOfficialAccountId(msg.getOfficialAccountId());
            builder.setSendId(msg.getSendId());
            builder.setShowType(Messages.OfficialMsgShowType.OFFICIAL_MSG_SHOW_MSG);
            builder.setSvrMsgId(msg.getSvrMsgId());
            builder.setTimestamp(msg.getTimestamp());
            builder.setTitle(msg.getTitle());
            String seqId = MTCmd.OFFICIAL_ACCOUNT_MESSAGE.getValue();
            // A non-forward send passes an AsynContent holding the MessageInfo, which onReceipt
            // later casts back from content.parameter. A forward send registers no such content.
            if (!isForward) {
                AsynContent asyn = new AsynContent(seqId, 30, 30, 1, message);
                return asynSend(seqId, builder.build(), asyn);
            } else {
                return asynSend(seqId, builder.build());
            }

        } catch (Exception e) {
            notifyMessageSendFail(message);
            e.printStackTrace();
            logger.error(e);
            return -1;
        }
    }

    /**
     * Marks the message failed (status 0). For contact type 3 it also updates the conversation and
     * last-message cache, saves the row and posts an update for the message view.
     */
    private void notifyMessageSendFail(MessageInfo message) {
        int contactType = message.getContactType();
        message.setSendStatus(0);
        if (contactType == 3) {
            OfficialAccountMsg officialAccountMsg = paraseMsgToDb(message);
            updateConversation(message, false);
            MTDtManager.getDefault().setLastMsg(message.getOfficialAccountId(), message, 3);
            officialMsgDb().addOrUpdate(officialAccountMsg);
            MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_OFFICIAL_MSG, message));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
        }
    }

    public OfficialAccountMsg paraseMsgToDb(MessageInfo message) {
        OfficialAccountMsg officialMsg = Pb2DbBean.messageVmToOfficialDb(getUserId(), message);
        updateConversation(message, false);
        MTDtManager.getDefault().setLastMsg(message.getOfficialAccountId(), message, 3);
        return officialMsg;
    }

    /**
     * Marks the message failed and saves the row with status "0". It then refreshes the last
     * message and posts both a conversation status notice and a message update before the base
     * timeout handling.
     */
    @Override
    public void onTimeout(MessageInfo msgInfo) {
        msgInfo.setSendStatus(0);
        if (msgInfo != null) {
            if (msgInfo.getContactType().equals(3)) {
                OfficialAccountMsg message = paraseMsgToDb(msgInfo);
                message.setStatus("0");
                officialMsgDb().addOrUpdate(message);
                MTDtManager.getDefault().updateLastMsg(msgInfo.getOfficialAccountId(), msgInfo, 3);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(msgInfo.getOfficialAccountId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_OFFICIAL)));

                MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_OFFICIAL_MSG, msgInfo));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
            }
        }

        super.onTimeout(msgInfo);
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        logger.debug("onReceipt  getCliSeqId:" + IDGenerator.getKeyUseCliSeqId(protocol.getHead().getCliSeqId()));
        // The pending send is looked up by a key derived from the receipt's client sequence id. A
        // missing entry or parameter is only logged, and the method goes on to the base handling.
        AsynContent content = AsynTimeoutChecker.getDefault().findContent(IDGenerator.getKeyUseCliSeqId(protocol.getHead().getCliSeqId()));
        if (content == null) logger.debug("content == null");
        MessageInfo message1 = null;
        message1 = content == null ? null : (MessageInfo) content.parameter;

        if(message1 == null) logger.debug("message1 == null");

        if (message1 != null) {//如果不为空，改变本地消息数据库
            // Status 1 is published to the message view before the database row is rewritten.
            message1.setSendStatus(1);
            MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_OFFICIAL_MSG, message1));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));

            int contactType = message1.getContactType();
            if (contactType == 3) {
                OfficialAccountMsg officialAccountMsg = paraseMsgToDb(message1);
                officialAccountMsg.setStatus("1");
                officialMsgDb().addOrUpdate(officialAccountMsg);
                logger.debug("Official_time:" + officialAccountMsg.getTimestamp() + ";Official_msg：" + officialAccountMsg.getMsg());
                // The account's last timestamp is stored under 10102L unless a login is in
                // progress.
                if (!MTDtManager.getDefault().isInLogining()) {
                    lastTimestampDb().addOrUpdate(getUserId(), message1.getOfficialAccountId(), 10102L, message1.getTimestamp());
                }
                MTDtManager.getDefault().updateLastMsg(message1.getOfficialAccountId(), message1, 3);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message1.getOfficialAccountId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_OFFICIAL)));
            }
        }
        // Base receipt handling runs whether or not a pending send was found.
        return super.onReceipt(protocol);
    }

}
