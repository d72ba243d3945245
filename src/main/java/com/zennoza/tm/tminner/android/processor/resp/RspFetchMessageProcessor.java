/*
 * Processes a server reply to a person-message fetch. The protobuf body is parsed and each message
 * is turned into a PersonMessage row, and reqId picks the path: 0 pages through offline messages,
 * 1 loads one chat's history. On the 0 path, onMessage also updates the latest-message cache and
 * conversation counts as it goes. Its finally block always passes the collected rows to dump2Db.
 * dump2Db persists them with last-message copies, records file and quote data when
 * isInternalVersion is set, then either marks the fetch finished or posts the history list on
 * BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.local.LocalFetchMessageMonitorProcessor;
import com.zennoza.tm.tminner.android.processor.req.ReqFetchMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.FileInfo;
import greendao.gen.LastPersonMessage;
import greendao.gen.LastTimestamp;
import greendao.gen.PersonMessage;
import greendao.gen.PersonalFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspFetchMessageProcessor extends AbstractMessageProcessor {
    
    private final L     logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol req) throws Throwable {
        // These are declared outside the try so the finally block can always call dump2Db. If
        // parsing fails they keep these defaults, so dump2Db sees reqId -1, matches neither
        // branch and leaves the fetch unfinished.
        String removeReq = "";
        List<PersonMessage> personMessages = new ArrayList<>();
        boolean isHasMore = false;
        int reqId = -1;
        Integer sessionType = 0;
        try {
            // If parsing throws, the catch below logs the error and the finally block still runs
            // dump2Db with the default values.
            Messages.FetchMessageRsp rsp = Messages.FetchMessageRsp.parseFrom(req.getBody());
            this.printReceived(req.getHead(), rsp);
            // Only 0 and 1 have branches. Any other reqId leaves the list empty, so dump2Db writes
            // nothing and signals nothing.
            reqId = rsp.getReqId();
            // The target id matters only on the reqId 1 path, where dump2Db uses it as the map key
            // for the posted history list.
            removeReq = rsp.getTargetId();
            if (reqId == 0) {
                isHasMore = rsp.getHasMore();
                if(rsp.getMessageCount() > 0){
                    // The timestamp of the last message in the response becomes the cursor for the
                    // next page. For example, a page whose last entry has timestamp 80 sets the
                    // fetch-before value to 80.
                    Messages.Message message = rsp.getMessageList().get(rsp.getMessageCount()-1);
                    long timestamp = message.getTimestamp();
                    if(isHasMore){
                       // The next page is requested before this page is stored. Storage of this
                       // page and the next request can therefore overlap.
                       ReqFetchMessageProcessor processor = (ReqFetchMessageProcessor) MTCmd.REQ_FETCHMESSAGES.getProcessor();
                       processor.updateFetchBeforeTimestamp("", timestamp);
                        CmdWorker.doRequest(processor, "");
                    }
                    
                    for (Messages.Message msg : rsp.getMessageList()) {
                        PersonMessage msgModel = new PersonMessage();
                        Pb2DbBean.toFriendMessage(msgModel, msg);
                        // Tagging each row with the current user id scopes stored messages to the
                        // logged-in account.
                        msgModel.setUserId(getUserId());
                        // On this path, only messages with processFlag set are kept for storage
                        // and recent-contact updates; the rest are dropped entirely.
                        if(msg.getProcessFlag()) {
                            personMessages.add(msgModel);
                            //更新最近联系人
                            MessageInfo msgInfo = new MessageInfo();
                            msgInfo.parseFrom(msgModel);
                            String friendId = msgModel.getFriendUid();
                            //friendUid为空或为自己时取toUserId
                            if ((GeneralUtils.isNullOrEmpty(friendId)) || (friendId.equals(getUserId())))
                                friendId = msgModel.getToUserId();
                            
                            // sessionType stays 0 throughout this method. The cached last message
                            // replaces the stored one only if it is not older: stored 500 and
                            // incoming 400 is skipped, while incoming 500 or more proceeds.
                            MessageInfo storeMessageInfo =
                                    MTDtManager.getDefault().lastestMessage(friendId, sessionType);
                            if (storeMessageInfo == null
                                    || storeMessageInfo.getTimestamp() <= msgInfo.getTimestamp()) {
    
                                // A false result skips only the conversation update. The message
                                // was already added to personMessages, so it is still persisted.
                                if (!MTDtManager.getDefault().setLastMsg(friendId, msgInfo,
                                        sessionType))
                                    continue;
                                // While login is in progress, conversation updates and
                                // unread-count notices are skipped; the last-message cache is
                                // still updated.
                                if (!MTDtManager.getDefault().isInLogining()) {
                                    ConversationInfoModel conversationInfoModel =
                                            updateConversation(msgInfo, true);
                                    // The chat-list count notice is posted only when a
                                    // conversation exists and its window is not open.
                                    if (GeneralUtils.isNotNull(conversationInfoModel)
                                            && !conversationInfoModel.isWindowOpend()) {
                                        MessageModel messageModel =
                                                new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT);
                                        BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN,
                                                messageModel);
                                        BizRxBus.getDefault().post(notice);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (reqId == 1) {
                if (rsp.getMessageCount() > 0) {
                    for (Messages.Message msg : rsp.getMessageList()) {
                        PersonMessage msgModel = new PersonMessage();
                        Pb2DbBean.toFriendMessage(msgModel, msg);
                        msgModel.setUserId(getUserId());
                        // The history path filters by isMessageNeedShow instead of processFlag and
                        // does not touch the last-message cache or conversations.
                        if (isMessageNeedShow(Messages.RecentContactType.PERSON, msgModel.getMsgType()))
                            personMessages.add(msgModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is swallowed here; onMessage does not rethrow parse or processing
            // failures.
            logger.error(e);
        } finally {
            logger.info("RxBusManager  asynDump2Db PersonMessage ");
            // Rows gathered before a failure are still stored, because this call runs on every
            // exit path.
            dump2Db(personMessages,isHasMore,reqId,removeReq);
            
        }
    }

    /**
     * Stores the rows first and builds last-message copies from them. For each row it also puts
     * the server message id as a key with a null value into the manager's person-message id map.
     * The reqId branches at the end run only after both inserts.
     */
    protected void dump2Db(List<PersonMessage> personMessages,boolean isHasMore,int reqId,String removeReq) {
        personMsgDb().insertOrReplaceTX(personMessages);
        List<LastPersonMessage> lastMessages = new ArrayList<>();
        for (PersonMessage personMsg : personMessages) {
            MTDtManager.getDefault().getPersonMsgIds().put(personMsg.getSvrMsgId(), null);
            lastMessages.add(SDKUtils.copyFromPersonMessage(personMsg));
            // Offline-file, personal-file and quote bookkeeping happens only when the SDK config's
            // isInternalVersion flag is set.
            if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.parseFrom(personMsg);

                // Only offline-file messages reach this block. Only the first multimedia
                // descriptor is used, and messages with no descriptors are skipped.
                if (Messages.MessageType.OFFLINE_FILE.getNumber() == messageInfo.getMsgType().value()) {
                    MessageMeta descriptor = GsonHelper.toType(messageInfo.getMsgMeta(),MessageMeta.class);
                    MessageMeta.CustomMeta customMeta = descriptor.getCustomMeta();
                    MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
                    if(customMeta != null &&customMeta.getMultiMedias() != null&& !customMeta.getMultiMedias().isEmpty()){
                        multiMediaDescriptor =  customMeta.getMultiMedias().get(0);
                    }
                    if (multiMediaDescriptor != null) {
                        // The file status depends on direction: SEND_COMPLETE when the current
                        // user sent it, NOT_DOWNLOAD otherwise.
                        if (isSendMsg(messageInfo)) {
                            processOfflineFile(messageInfo.getSvrMsgId(), multiMediaDescriptor, true);
                        } else {
                            processOfflineFile(messageInfo.getSvrMsgId(), multiMediaDescriptor, false);
                        }
                        processPersonalFile(multiMediaDescriptor, messageInfo);
                    }
                }
                
                // Quote tracking runs for every message on this path; processQuoteMsg itself
                // filters to text messages.
                processQuoteMsg(messageInfo);
            }
        }
        // Last-message copies are written once, after the loop, in a single batch.
        lastPersonMessageDb().insertOrReplaceTX(lastMessages);
        logger.info("RxBusManager 插入群离线消息 PersonMessage 3");
        // For offline paging, completion is reported only on the final page (hasMore false). The
        // monitor gets the PERSON type and an empty target, and the fetch time is saved.
        if (reqId == 0) {
          if(!isHasMore) {
              logger.info("RspFetchMessageProcessor isHasMore");
              ((LocalFetchMessageMonitorProcessor) MTCmd.LOCAL_FETCHMESSAGEMONITOR.getProcessor())
                      .onFetchResp(Messages.RecentContactType.PERSON, "", isHasMore);
          }
            // Saving the NTP time on the final page lets the next offline fetch start from here.
            if (!isHasMore)
                updateFetchFriendTimestamp(NTPTime.now());
        } else if (reqId == 1) {
            logger.info("dump2Db reqId = " + reqId);
            List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
            // The loop runs backwards, so the posted list is in reverse response order: a response
            // of A, B, C is posted as C, B, A.
            for (int i = personMessages.size() - 1; i >= 0; i--) {
                PersonMessage personMessage = personMessages.get(i);
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.parseFrom(personMessage);
                messageInfos.add(messageInfo);
            }
            Map<String, List<MessageInfo>> groupList = new HashMap<>();
            groupList.put(removeReq, messageInfos);
            // The model is stored on MTCoreData and then that same model is posted as the bus
            // notice.
            MTCoreData.getDefault().setMessageModel(
                    new MessageModel(groupList, HandlerMsg.WHAT_ADD_MSG_LIST_TO_FIRST));
            BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault()
                            .getMessageModel());
            BizRxBus.getDefault().post(notice);
        }
    }
    
    
    /**
     * Creates a FileInfo row for an offline-file message unless one already exists for this user,
     * file id and server message id. The server message id is stored as the row's index.
     */
    private void processOfflineFile(String svrMsgId, MessageMeta.MultiMediaDescriptor multiMediaDescriptor,
            boolean isSend) {
        if(fileInfoDb().isExitFileInfoWithSvrMsgId(getUserId(), multiMediaDescriptor.getFileId(),svrMsgId))
            return;
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileExt("");
        fileInfo.setFileId(multiMediaDescriptor.getFileId());
        fileInfo.setUserId(getUserId());
        fileInfo.setFileName(multiMediaDescriptor.getFileName());
        fileInfo.setFileSize((long) multiMediaDescriptor.getSize().intValue());
        fileInfo.setIndex(svrMsgId);
        if (isSend) {
            fileInfo.setFileStatus(""
                    + FileDowmloadCode.SEND_COMPLETE.getCode());
        } else {
            fileInfo.setFileStatus(""
                    + FileDowmloadCode.NOT_DOWNLOAD.getCode());
        }
        fileInfoDb().addOrUpdate(getUserId(),multiMediaDescriptor.getFileId(), fileInfo);
    }
    
    
    /**
     * Records a PersonalFileInfo keyed by user, file id and server message id, with time and both
     * parties taken from the message. Existing records are left untouched.
     */
    private void processPersonalFile( MessageMeta.MultiMediaDescriptor multiMediaDescriptor,MessageInfo messageInfo) {
        if(DBHelper.getDefault().getPersonalFileInfoService().isExitPersonFileInfo(getUserId(),
                multiMediaDescriptor.getFileId(),messageInfo.getSvrMsgId())){
            return;
        }
        
        PersonalFileInfo personalFileInfo = new PersonalFileInfo();
        personalFileInfo.setFileId(multiMediaDescriptor.getFileId());
        personalFileInfo.setUserId(getUserId());
        personalFileInfo.setFileTime(messageInfo.getTimestamp());
        personalFileInfo.setFromUserId(messageInfo.getFromUserId());
        personalFileInfo.setToUserId(messageInfo.getToUserId());
        personalFileInfo.setSvrMsgId(messageInfo.getSvrMsgId());
        DBHelper.getDefault().getPersonalFileInfoService().addOrUpdate(getUserId(),multiMediaDescriptor.getFileId(), messageInfo.getSvrMsgId(),personalFileInfo);
    }
    
    
    /**
     * The write runs through CmdWorker.runnable, not inline. The contact id is the user's own id,
     * with type 10100, and errors are only logged.
     */
    private void updateFetchFriendTimestamp(final long ts) {
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                try {
                    LastTimestamp data = new LastTimestamp();
                    data.setContactId(getUserId());
                    data.setTimestamp(ts);
                    data.setUserId(getUserId());
                    data.setType(10100L);
                    lastTimestampDb().addOrUpdate(data);
                } catch (Throwable e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }
    
    /**
     * Returns true only when the message and both user ids are present and equal. A null message
     * or a missing id gives false.
     */
    private boolean isSendMsg(MessageInfo messageInfo) {
        if (messageInfo != null) {
            String fromUserId = messageInfo.getFromUserId();
            if(GeneralUtils.isNotNullOrEmpty(fromUserId) && GeneralUtils.isNotNullOrEmpty(getUserId())){
                return fromUserId.equals(getUserId());
            }
        }
        return false;
    }
    
    /**
     * For text messages flagged as quotes, stores the quoted message's reid in MTCoreData, keyed
     * by user and server message id.
     */
    private void processQuoteMsg(MessageInfo mfo) {
        if (mfo.getMsgType().value() == MTMessageType.TEXT.value()) {
            MessageMeta messageMeta = mfo.getMsgMeta();
            if (messageMeta != null && messageMeta.isQuoteMsg()) {
                MessageMeta.CustomMeta descriptor = GsonHelper.toType(mfo.getMsgMeta(),MessageMeta.class).getCustomMeta();
                if (descriptor != null && descriptor.getReid() != null) {
                    String reid = descriptor.getReid();
                    MTCoreData.getDefault().addOrUpdate(getUserId(), mfo.getSvrMsgId(), reid);
                }
            }
        }
    }
}
