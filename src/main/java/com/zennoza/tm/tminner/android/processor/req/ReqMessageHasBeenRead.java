package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.LastTimestamp;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Reports how far a conversation has been read, stores that time locally, clears the unread count
 * and, when the window closes, re-sorts the conversation lists.
 */
public class ReqMessageHasBeenRead extends AbstractMessageProcessor<Conversation, Void>{
    private final L logger = new L(getClass().getSimpleName());

    /**
     * Sent as isOpen and passed to setUnread2Zero; also decides whether the lists are re-sorted.
     * Set it before calling doRequest.
     */
    private boolean isWindowOpend=true;//默认打开

    public boolean isWindowOpend() {
        return isWindowOpend;
    }

    public void setWindowOpend(boolean windowOpend) {
        isWindowOpend = windowOpend;
    }

    @Override
    public Void doRequest(Conversation moudleMsg) {
        try {
            // With no latest message, lastReadTime stays at NTPTime.now().
            MessageInfo messageInfo = MTDtManager.getDefault().lastestMessage(moudleMsg.getRecentId(),moudleMsg.getRecentContactType());

            long lastReadTime = NTPTime.now();
            if(GeneralUtils.isNotNull(messageInfo)){
                // Contact type 4 returns early: nothing is sent, stored or cleared.
                if(messageInfo.getContactType().intValue()==4) {
                    return null;
                }
                //控制不同的消息做有效标记
                if(messageInfo.getFromUserId().equals(getUserId())) {

            		if (moudleMsg.getRecentContactType().intValue() == 3) {
            			lastReadTime = messageInfo.getTimestamp() - 1;
            		}else{
            			int messageTypeNum = messageInfo.getMsgType().value();
            			if (moudleMsg.getRecentContactType().intValue() == 1 && !(messageTypeNum == 0 || messageTypeNum == 1)) {
                            lastReadTime = messageInfo.getTimestamp();
                        } else {
                            lastReadTime = messageInfo.getTimestamp() - 1;
                        }
            		}
                }else{
                    lastReadTime = messageInfo.getTimestamp();
                }
            }

            //protobuf数据
            Messages.MessageHasBeenReadReq.Builder messageHasBeenReadReq=Messages.MessageHasBeenReadReq.newBuilder();
            messageHasBeenReadReq.setTimestamp(lastReadTime);
            messageHasBeenReadReq.setReqId(0);
            messageHasBeenReadReq.setIsOpen(isWindowOpend);
            messageHasBeenReadReq.setTargetId(moudleMsg.getRecentId());
            messageHasBeenReadReq.setType(Messages.RecentContactType.valueOf(moudleMsg.getRecentContactType().intValue()));
            asynSend(MTCmd.REQ_MSGHASBEENREAD.getValue(), messageHasBeenReadReq.build());
            // The conversation keeps the timestamp that was actually sent.
            moudleMsg.setTimestamp(messageHasBeenReadReq.getTimestamp());

            //添加最后阅读时间进行存储
            if(MTCoreService.isReconnectSuccess()) {
                LastTimestamp localTime = new LastTimestamp();
                localTime.setContactId(moudleMsg.getRecentId());
                localTime.setType(moudleMsg.getRecentContactType().intValue());
                localTime.setTimestamp(messageHasBeenReadReq.getTimestamp());
                localTime.setUserId(getUserId());
                lastTimestampDb().addOrUpdate(localTime);
                logger.info("最后阅读时间：" + messageHasBeenReadReq.getTimestamp());
            }
            moudleMsg.setUserId(getUserId());
            setUnread2Zero(moudleMsg,isWindowOpend);

            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));

            // A closed window re-sorts the conversation list; the listener is notified only when
            // iMidBizNotice is set.
            if(!isWindowOpend()){
                logger.info("关闭会话触发排序：");
                //排序会话列表
                AllConversationInfoModel allConversationInfoModel= MTCoreData.getDefault().getAllConversationInfoModel();
                AllConversationInfoModel allPendingConversationInfoModel= MTCoreData.getDefault().getAllPendingConversationInfoModel();
                allConversationInfoModel.sort(null);
                if (iMidBizNotice != null) {
                    iMidBizNotice.onPostAllConversions(allConversationInfoModel);
                    iMidBizNotice.onPostAllPendingConversations(allPendingConversationInfoModel);
                }
            }


        } catch (Exception e) {
            // Any failure is logged and doRequest still returns null, so callers get no error
            // signal.
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    @Override
    public void onTimeout(Conversation moudleMsg) {
        super.onTimeout(moudleMsg);
    }

    @Override
    public void redoRequest(String asynKey, Conversation objReq) {
        //protobuf数据
        Messages.MessageHasBeenReadReq.Builder messageHasBeenReadReq=Messages.MessageHasBeenReadReq.newBuilder();
        messageHasBeenReadReq.setTimestamp(NTPTime.now());
        messageHasBeenReadReq.setReqId(0);
        messageHasBeenReadReq.setIsOpen(isWindowOpend);
        messageHasBeenReadReq.setTargetId(objReq.getRecentId());
        messageHasBeenReadReq.setType(Messages.RecentContactType.valueOf(objReq.getRecentContactType().intValue()));
        int cliSeqId = asynSend(MTCmd.REQ_MSGHASBEENREAD.getValue(), messageHasBeenReadReq.build());
        // 发送成功后将超时记录迁移到新的序列号下
        if (cliSeqId != -1) {
            AsynContent content = AsynTimeoutChecker.getDefault().removeContent(asynKey);
            AsynTimeoutChecker.getDefault().addAsynContent(IDGenerator.getKeyUseCliSeqId(cliSeqId), content);
        }
    }
}
