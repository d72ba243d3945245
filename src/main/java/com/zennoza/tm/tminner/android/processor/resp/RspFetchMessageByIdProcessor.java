/*
 * Handles the server's reply to a fetch of messages by id and chooses the person or group branch
 * from the reply's source type; any other type is ignored. Each branch converts the protobuf
 * messages into database entities with the merge converters, then into MessageInfo objects in
 * reverse order. For file messages it adds a local file record when the SDK config enables the
 * internal version. Finally it stores the list in MTCoreData under the key FetchMessageByIdsRsp
 * and posts that model on BizRxBus. The group branch posts nothing if conversion fails, while the
 * person branch posts whatever it has converted.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.FileInfo;
import greendao.gen.GroupFileInfo;
import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspFetchMessageByIdProcessor extends AbstractMessageProcessor{
    private final L logger = new L(this.getClass().getSimpleName());


    @Override
    public void onMessage(final TMProtocol msg) throws Throwable {
        try {
            Messages.FetchMessageByIdsRsp rsp = Messages.FetchMessageByIdsRsp.parseFrom(msg.getBody());
            printReceived(msg.getHead(), rsp);
            Messages.RecentContactType from = rsp.getFrom();
            // A source type other than PERSON or GROUP leads to no notice at all.
            if (from == Messages.RecentContactType.PERSON){
                //好友的消息
                processPersonMsg(rsp);
            }else if (from == Messages.RecentContactType.GROUP){
                //群组的消息
                processGroupMsg(rsp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void processGroupMsg(Messages.FetchMessageByIdsRsp rsp) {
        List<GroupMessageDB> dbEntityLst = new ArrayList<>();
        try {
            // Unlike the person branch, group messages are not filtered by the process flag; every
            // message in the reply is converted.
            for (Messages.GroupMessage msgItem : rsp.getGroupMessagesList()) {
                GroupMessageDB dbEntity = new GroupMessageDB();
                Pb2DbBean.toGroupMessageForMerge(dbEntity, msgItem);
                dbEntity.setUserId(this.getUserId());
                dbEntityLst.add(dbEntity);
            }
            List<MessageInfo> msgLst = new ArrayList<>();
            // Walks the entities backwards, so the posted list is the reverse of the reply order.
            // Example: reply A, B, C gives C, B, A.
            for (int i = dbEntityLst.size()-1; i >= 0; i--){
                GroupMessageDB dbEntity = dbEntityLst.get(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.parseFrom(dbEntity);
                msgLst.add(messageInfo);
                processGroupOfflineFile(messageInfo, false);
            }
            Map<String, List<MessageInfo>> msgMap = new HashMap<String, List<MessageInfo>>();
            msgMap.put("FetchMessageByIdsRsp", msgLst);
            MessageModel viewModel = new MessageModel(msgMap, HandlerMsg.WHAT_FETCH_MESSAGE_BY_ID);
            // The model is stored in MTCoreData first, and the object posted is the one read back
            // from there.
            MTCoreData.getDefault().setMessageModel(viewModel);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理群离线文件
    private void processGroupOfflineFile(MessageInfo message, boolean isSend) {
        // Files are recorded only when the SDK config enables the internal version and the message
        // type equals GROUP_FILE's protobuf number.
        final String fileGroupId = message.getToGroupId();
        if (MTDtManager.getDefault().getSdkConfig().isInternalVersion && Messages.MessageType.GROUP_FILE.getNumber() == message.getMsgType().value()) {
            MessageMeta messageMeta = GsonHelper.toType(message.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
            MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
            // With no custom meta or an empty media list, the descriptor stays null and no record
            // is made; otherwise only the first descriptor is used.
            if (customMeta == null || customMeta.getMultiMedias() == null || customMeta.getMultiMedias().isEmpty()) {
            } else {
                multiMediaDescriptor = customMeta.getMultiMedias().get(0);
            }
            if (multiMediaDescriptor != null) {
                // A record is created only if none exists for this user, group and record id, so
                // refetched messages do not overwrite an existing download status.
                if (groupFileInfoDb().getGroupFileInfo(this.getUserId(), fileGroupId, multiMediaDescriptor.getRecordId()) == null) {
                    GroupFileInfo fileInfo = new GroupFileInfo();
                    fileInfo.setUserId(this.getUserId());
                    fileInfo.setGroupId(fileGroupId);
                    fileInfo.setRecId(multiMediaDescriptor.getRecordId());
                    fileInfo.setFileId(multiMediaDescriptor.getFileId());
                    fileInfo.setFileName(multiMediaDescriptor.getFileName());
                    fileInfo.setFileSize(Long.valueOf(multiMediaDescriptor.getSize()));
                    fileInfo.setFromUserId("");
                    // Both callers pass false, so records made here start as NOT_DOWNLOAD.
                    if (isSend) {
                        fileInfo.setFileStatus(FileDowmloadCode.SEND_COMPLETE.getCode() + "");
                    } else {
                        fileInfo.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + "");
                    }
                    groupFileInfoDb().addOrUpdate(this.getUserId(), fileGroupId, fileInfo);
                } else {
                    System.out.println("processGroupOfflineFile " + multiMediaDescriptor.getFileId());
                }
            }
        }
    }

    private void processPersonMsg(Messages.FetchMessageByIdsRsp rsp) {
        List<PersonMessage> dbEntityLst = new ArrayList<PersonMessage>();
        List<MessageInfo> msgLst = new ArrayList<MessageInfo>();
        try {
            for (Messages.Message msgItem : rsp.getMessagesList()) {
                PersonMessage dbEntity = new PersonMessage();
                // The entity is built before the flag check, so messages without the process flag
                // are converted and then discarded.
                Pb2DbBean.toFriendMessageForMerge(dbEntity, msgItem);
                dbEntity.setUserId(this.getUserId());
                //消息过滤
                if(msgItem.getProcessFlag()){
                    dbEntityLst.add(dbEntity);
                }
            }
            // Same reverse walk as the group branch: the last message in the reply comes first in
            // the posted list.
            for (int i = dbEntityLst.size()-1; i >= 0; i--){
                PersonMessage dbEntity = dbEntityLst.get(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.parseFrom(dbEntity);
                msgLst.add(messageInfo);
                processOfflineFile(messageInfo,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted also after a failure, with the messages converted so far, so listeners are told.
        Map<String, List<MessageInfo>> msgMap = new HashMap<String, List<MessageInfo>>();
        msgMap.put("FetchMessageByIdsRsp", msgLst);
        MessageModel viewModel = new MessageModel(msgMap, HandlerMsg.WHAT_FETCH_MESSAGE_BY_ID);
        MTCoreData.getDefault().setMessageModel(viewModel);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    }

        //处理离线文件
        private void processOfflineFile(MessageInfo message, boolean isSend) {
            // Same gate as the group case, but for the OFFLINE_FILE type, and the record goes to
            // the personal file table.
            if (MTDtManager.getDefault().getSdkConfig().isInternalVersion && Messages.MessageType.OFFLINE_FILE.getNumber() == message.getMsgType().value()) {
                MessageMeta messageMeta = GsonHelper.toType(message.getMsgMeta(), MessageMeta.class);
                MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
                MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
                if (customMeta == null || customMeta.getMultiMedias() == null || customMeta.getMultiMedias().isEmpty()) {
                } else {
                    multiMediaDescriptor = customMeta.getMultiMedias().get(0);
                }
                if (multiMediaDescriptor != null) {
                    // The existence check is keyed by user, file id and server message id, so the
                    // same file sent in two messages gets two records.
                    if (!fileInfoDb().isExitFileInfoWithSvrMsgId(this.getUserId(), multiMediaDescriptor.getFileId(), message.getSvrMsgId())) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFileExt("");
                        fileInfo.setFileId(multiMediaDescriptor.getFileId());
                        fileInfo.setUserId(this.getUserId());
                        fileInfo.setFileName(multiMediaDescriptor.getFileName());
                        fileInfo.setFileSize(Long.valueOf(multiMediaDescriptor.getSize()));
                        // The server message id is stored as the index, the same value the
                        // existence check above matches on.
                        fileInfo.setIndex(message.getSvrMsgId());
                        if (isSend) {
                            fileInfo.setFileStatus(FileDowmloadCode.SEND_COMPLETE.getCode() + "");
                        } else {
                            fileInfo.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + "");
                        }
                        fileInfoDb().addOrUpdate(this.getUserId(), multiMediaDescriptor.getFileId(), fileInfo);
                    } else {
                        System.out.println("getFileId" + multiMediaDescriptor.getFileId());
                    }
                }
            }
        }


}
