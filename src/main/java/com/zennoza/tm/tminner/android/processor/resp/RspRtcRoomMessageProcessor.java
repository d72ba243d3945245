/*
 * Receives chat messages sent inside a voice conference room and hands them to listeners as view
 * models. onMessage drops some message types, and in non-internal builds drops file and multimedia
 * messages. For messages with a room id it builds a view model through processGroMessage. It then
 * calls the inherited onMessage from ReqSendRtcRoomMsgProcessor with the same frame.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.req.ReqSendRtcRoomMsgProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 语音会议室聊天消息
 */
public class RspRtcRoomMessageProcessor extends ReqSendRtcRoomMsgProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        try {
            Messages.GroupMessage rsp = Messages.GroupMessage.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);

            // Auto-reply, friend-add, offline-file and shake messages are ignored, and this return
            // also skips the super.onMessage call at the end.
            if (rsp.getMsgType() == Messages.MessageType.AUTO_REPLY
                    || rsp.getMsgType() == Messages.MessageType.FRIEND_ADD
                    || rsp.getMsgType() == Messages.MessageType.OFFLINE_FILE
                    || rsp.getMsgType() == Messages.MessageType.SHAKE) {
                return;
            }


            // In non-internal builds, group-file and multimedia messages also return early, so
            // they are neither shown nor passed to the parent handler.
            if (!MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
                if (rsp.getMsgType() == Messages.MessageType.GROUP_FILE
                        || rsp.getMsgType() == Messages.MessageType.MULTI_MEDIA) {
                    //如果非内部版本,文件不接收
                    return;
                }
            }

            if (GeneralUtils.isNotNullOrEmpty(rsp.getRoomId())) {

                processGroMessage(rsp, false);

            }


        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        // Reached after normal processing and after a caught exception, but not after either early
        // return.
        super.onMessage(msg);
    }


    protected void processGroMessage(Messages.GroupMessage res, boolean notice) {
        GroupMessageDB groupMessageDb = new GroupMessageDB();


        // GROUP_STOP gets an extra notice first, with one code when the current user stopped the
        // group and another when someone else did. Every type, GROUP_STOP included, then continues
        // to the conversion below.
        switch (res.getMsgType()) {
            case GROUP_STOP:
                //关闭群结果通知
                if (res.getUserId().equals(getUserId())) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(res.getGroupId(), 100 + 16)));
                } else {
                    //其他人操作
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(res.getGroupId(), 100 + 20)));
                }
                break;
            default:
                break;
        }
        try {
            // The record is filled and tagged with the current user in memory. This method itself
            // writes no message table; it only stores and posts the view model. Conversion errors
            // are printed and swallowed.
            Pb2DbBean.toGroupMessage(groupMessageDb, res);
            groupMessageDb.setUserId(getUserId());
            MessageInfo tmpViewModel = Pb2DbBean.groupDBToMesssageVM(groupMessageDb);
            MTCoreData.getDefault().setMessageModel(new MessageModel(tmpViewModel, HandlerMsg.WHAT_RTC_ROOM_RECEIVE_MSG, true));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
