/*
 * Processes an incoming device message. processDeviceMessage is public, so a caller can also reuse
 * it with an already parsed message. Message types are first filtered according to the SDK
 * config's isInternalVersion flag. Accepted messages are then converted on CmdWorker into a
 * DeviceMessage row and a MessageInfo view. Only if MTDtManager accepts the view as the last
 * message does the code update the conversation, record an offline file, publish the received
 * message, store the row, post the chat-list count and save the timestamp.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.req.ReqSendDeviceMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.DeviceMessage;
import greendao.gen.FileInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeviceMessageProcessor extends ReqSendDeviceMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            final Messages.DeviceMessage deviceMessage = Messages.DeviceMessage.parseFrom(message.getBody());
            printReceived(message.getHead(), deviceMessage);
            processDeviceMessage(deviceMessage,true);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }


    public void processDeviceMessage(final Messages.DeviceMessage deviceMessagemsg,final boolean needNotify){
        if(MTDtManager.getDefault().getSdkConfig().isInternalVersion){
            // In the internal build five message types pass this check. Otherwise only TEXT and
            // MULTI_MEDIA pass. Every other type returns before any work is queued.
            if(deviceMessagemsg.getMsgType()!=Messages.MessageType.SCHEDULE_MESSAGE && deviceMessagemsg.getMsgType()!=Messages.MessageType.TEXT && deviceMessagemsg.getMsgType()!=Messages.MessageType.MULTI_MEDIA && deviceMessagemsg.getMsgType()!=Messages.MessageType.MERGE_FORWARD && deviceMessagemsg.getMsgType()!= Messages.MessageType.OFFLINE_FILE)
                return;
        } else {
            if (deviceMessagemsg.getMsgType() != Messages.MessageType.TEXT && deviceMessagemsg.getMsgType() != Messages.MessageType.MULTI_MEDIA)
                return;
        }
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                    DeviceMessage deviceMessage = new DeviceMessage();
                    try {
                        Pb2DbBean.toDeviceMsg(deviceMessage,deviceMessagemsg);
                        // The owner is set after conversion, so the row always belongs to the
                        // current user whatever the conversion wrote.
                        deviceMessage.setUserId(getUserId());
                        MessageInfo messageVm = Pb2DbBean.deviceDBToMesssageVM(deviceMessage);
                        // Every later step depends on this call returning true. When it returns
                        // false, nothing is stored, published or timestamped.
                        if (MTDtManager.getDefault().setLastMsg(getUserId(), messageVm,4)) {
                            // The conversation model returned here decides, further down, whether
                            // the chat-list count event is posted.
                            ConversationInfoModel conversationInfoModel = updateConversation(messageVm, false);
                            if(Messages.MessageType.OFFLINE_FILE.getNumber() == messageVm.getMsgType().value()){
                                // The message meta JSON is parsed with GsonHelper. Only the first
                                // multimedia descriptor is used. A missing custom meta or an empty
                                // media list skips the file record.
                                final MessageMeta.CustomMeta customMeta = GsonHelper.toType(messageVm.getMsgMeta(),MessageMeta.class).getCustomMeta();
                                MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
                                if(customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()){
                                    multiMediaDescriptor = customMeta.getMultiMedias().get(0);
                                }
                                if(multiMediaDescriptor != null) {
                                    processOfflineFile(messageVm.getSvrMsgId(), multiMediaDescriptor);
                                }
                            }
                            // The model is stored in MTCoreData first, and the same object is then
                            // read back and posted.
                            MTCoreData.getDefault().setMessageModel(new MessageModel(messageVm, HandlerMsg.WHAT_RECEIVE_MSG,true));
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,MTCoreData.getDefault().getMessageModel()));
                            // The device message row is saved only after subscribers have been
                            // notified.
                            DBHelper.getDefault().getDeviceMessageService().addOrUpdate(deviceMessage);
                            boolean isInLogining = MTDtManager.getDefault().isInLogining();
                            logger.debug("isInLogining :" + isInLogining);
                            // The count update requires a conversation model whose window is not
                            // open and a login status greater than 0.
                            if (GeneralUtils.isNotNull(conversationInfoModel) && !conversationInfoModel.isWindowOpend()  && MTDtManager.getDefault().getLoginStatus()>0) {
                                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, (new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT))));
                            }
                            // The timestamp is written under the fixed key 10105 only when no
                            // login is in progress.
                            if (!isInLogining) {
                                lastTimestampDb().addOrUpdate(getUserId(), getUserId(), 10105L, messageVm.getTimestamp());
                            }
                        }
                    } catch (Exception e) {
                        // Errors inside the worker are logged at info level and swallowed, so
                        // steps after the failing one are skipped.
                        logger.info(e.getMessage());
                        e.printStackTrace();
                    }

            }
        });
    }

    /**
     * Returns early when a file record already exists for this file id and server message id, so a
     * repeated delivery does not overwrite it. A new record starts as NOT_DOWNLOAD, with the
     * server message id as its index.
     */
    private void  processOfflineFile(String msgSrvId, MessageMeta.MultiMediaDescriptor multiMediaDescriptor){
        if(fileInfoDb().isExitFileInfoWithSvrMsgId(getUserId(),multiMediaDescriptor.getFileId(),msgSrvId)){
            return;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileExt("");
        fileInfo.setFileId(multiMediaDescriptor.getFileId());
        fileInfo.setUserId(getUserId());
        fileInfo.setFileName(multiMediaDescriptor.getFileName());
        fileInfo.setFileSize((long)multiMediaDescriptor.getSize().intValue());
        // The status is stored as the string form of the code, not as a number.
        fileInfo.setFileStatus(""+ FileDowmloadCode.NOT_DOWNLOAD.getCode());
        fileInfo.setIndex(msgSrvId);
        fileInfoDb().addOrUpdate(getUserId(),multiMediaDescriptor.getFileId(),fileInfo);
    }
}
