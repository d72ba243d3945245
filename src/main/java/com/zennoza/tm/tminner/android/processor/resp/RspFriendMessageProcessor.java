/*
 * Handles an incoming private (one-to-one) chat message. It decodes the packet, drops it unless it
 * passes a build-dependent filter, and converts it into a database row and a view-model message.
 * The view model then updates the in-memory latest-message map, the conversation, the quote links
 * and the offline-file records. The message row and its latest-message copy are saved, and notices
 * go out on the bus. The bus notice that carries the chat message reads the MessageModel just
 * stored in MTCoreData, so setting that model must come before posting it.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.req.ReqSendMsgProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.FileInfo;
import greendao.gen.LastPersonMessage;
import greendao.gen.PersonMessage;
import greendao.gen.PersonalFileInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 处理私聊消息
 */
public class RspFriendMessageProcessor extends ReqSendMsgProcessor {

    /**
     * The tag uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final L logger = new L(getClass().getSimpleName());

    /**
     * Any exception from parsing or processing is caught and logged, not rethrown, so a malformed
     * packet is dropped without reaching the caller despite the throws clause.
     */
    @Override
    public void onMessage(TMProtocol p) throws Throwable {
        try {

            Messages.Message message = Messages.Message.parseFrom(p.getBody());
            printReceived(p.getHead(), message);

            processFriMessage(message, true);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }

    public void processFriMessage(Messages.Message message, boolean isSyn) {

        // Internal builds let the server's processFlag decide. Other builds accept only TEXT and
        // MULTI_MEDIA. A message that fails the filter returns here with nothing stored or posted.
        if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
            if (!message.getProcessFlag()) {
                return;
            }
        } else {
            if (message.getMsgType() != Messages.MessageType.TEXT
                    && message.getMsgType() != Messages.MessageType.MULTI_MEDIA
                    ) {
                return;
            }
        }
        PersonMessage personMessage = new PersonMessage();

        try {
            Pb2DbBean.toFriendMessage(personMessage, message);
            // The owner is set after conversion so the row is stored under the logged-in account.
            personMessage.setUserId(getUserId());
            MessageInfo info = Pb2DbBean.friendDBToMesssageVM(personMessage);

            logger.info("last issue 1:" + info.getSvrMsgId());
            // The cached last message in map 0 for this friend is replaced only if the incoming
            // timestamp is not older. For example, if the stored value is 1000, an incoming 900 is
            // ignored and an incoming 1000 replaces it. With no cached entry, the incoming message
            // is stored directly.
            if (MTDtManager.getDefault().lastestMessage(personMessage.getFriendUid(), 0) != null) {
                if (MTDtManager.getDefault().lastestMessage(personMessage.getFriendUid(), 0).getTimestamp() <= info.getTimestamp()) {
                    MTDtManager.getDefault().setLastMsg(personMessage.getFriendUid(), info, 0);
                }
            } else {
                MTDtManager.getDefault().setLastMsg(personMessage.getFriendUid(), info, 0);
                MessageInfo m = MTDtManager.getDefault().getLastMsgMap(0).get(personMessage.getFriendUid());
            }
            ConversationInfoModel infoModel = null;
            if (info != null) {
                // A null conversation model from updateConversation means no conversation view to
                // update, so only a chat-list count refresh is posted.
                infoModel = updateConversation(info, false);
                processQuoteMsg(info);
                if (infoModel == null) {

                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
                }
                if (Messages.MessageType.OFFLINE_FILE.getNumber() == info.getMsgType().value()) {
                    MessageMeta messageMeta = GsonHelper.toType(info.getMsgMeta(), MessageMeta.class);
                    MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
                    MessageMeta.MultiMediaDescriptor multiMediaDescriptor = null;
                    // Only the first multimedia descriptor is used. A missing or empty list skips
                    // all offline-file handling for this message.
                    if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                        multiMediaDescriptor = customMeta.getMultiMedias().get(0);
                    }
                    if (multiMediaDescriptor != null) {
                        processOfflineFile(info.getSvrMsgId(), multiMediaDescriptor);
                        processPersonalFile(multiMediaDescriptor, info);
                        // The person file list is asked to refresh only after both file tables
                        // have been written.
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_PERSON_FILELIST)));
                    }
                }
                // Audio and video call messages (RTC_A or RTC_V) post their status immediately
                // with the message attached.
                if (Messages.MessageType.RTC_A.getNumber() == info.getMsgType().value() || Messages.MessageType.RTC_V.getNumber() == info.getMsgType().value()) {
                    System.out.println("WHAT_RTC_MSG_STATUS");
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RTC_MSG_STATUS, info)));
                }

                //处理消息撤回
                if (message.getRevoke()) {
                    // For a revoke, the server id is broadcast first so listeners can drop the
                    // original. The stored model is then an update rather than a new receive.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(info.getSvrMsgId(), HandlerMsg.WHAT_NOTIFY_REVOKE_MSG)));
                    MTCoreData.getDefault().setMessageModel(new MessageModel(info, HandlerMsg.WHAT_UPDATE_MSG, true));
                } else {
                    MTCoreData.getDefault().setMessageModel(new MessageModel(info, HandlerMsg.WHAT_RECEIVE_MSG, true));
                }
                // This posts whatever model MTCoreData holds, which is the one set just above.
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                // The message row and a copy made from it as the latest-person-message row are
                // both upserted.
                personMsgDb().addOrUpdate(personMessage);
                LastPersonMessage lastPersonMessage = SDKUtils.copyFromPersonMessage(personMessage);
                lastPersonMessageDb().addOrUpdate(lastPersonMessage);
                // The map is used as a set of seen server message ids; the value is always null.
                MTDtManager.getDefault().getPersonMsgIds().put(personMessage.getSvrMsgId(), null);

                boolean isLogining = MTDtManager.getDefault().isInLogining();

                // Conversation refreshes are posted only when a conversation model exists, its
                // window is not open and the login status is positive.
                if (GeneralUtils.isNotNull(infoModel) && !infoModel.isWindowOpend() && MTDtManager.getDefault().getLoginStatus() > 0) {
                    if (message.getRevoke()) {
                        // For a revoke, the unread count is recomputed from stored messages newer
                        // than the conversation's last-read timestamp. That count and timestamp
                        // are sent along with the message.
                        MTCmd.sendProcessor(MTCmd.LOCAL_REFRESHCONVERSATION).getProcessor().doRequest(infoModel);
                        //刷新会话列表
                        Conversation conversation = infoModel.getConversation();
                        long time = lastTimestampDb().getDataTimestamp(conversation.getUserId(), conversation.getRecentId(), conversation.getRecentContactType());
                        int unreaCount = lastPersonMessageDb().getUnreadCountByUserId(conversation.getUserId(), conversation.getRecentId(), time);

                        infoModel.setUnread(unreaCount);

                        MessageModel recoveryModel = new MessageModel(HandlerMsg.WHAT_MID_ALL_MSG_FOR_CONVERSATION, infoModel);
                        recoveryModel.setMessage(info);
                        recoveryModel.setLastUnreadTimeStamp(time);
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, recoveryModel));
                    }
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
                }
                // Outside the login phase, the message time is saved as the type-10100 timestamp,
                // with the user's own id as the contact.
                if (!isLogining) {
                    lastTimestampDb().addOrUpdate(getUserId(), getUserId(), 10100l, info.getTimestamp());
                }
            }
        } catch (Exception e) {
            // Failures after the filter are logged only. Steps that already ran, such as the
            // last-message cache update, are not rolled back.
            e.printStackTrace();
            logger.error(e.getMessage());
        }

    }

    /**
     * Posts the call status after a 500 ms delay on a new thread. If the thread is interrupted
     * during the sleep, nothing is posted.
     */
    private void dealwithRtcmsg(final MessageInfo messageVM) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_RTC_MSG_STATUS, messageVM)));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

    }

    /**
     * For text messages whose meta is flagged as a quote, the message's server id is linked to the
     * quoted target's reid in MTCoreData. Messages without a reid are skipped.
     */
    private void processQuoteMsg(MessageInfo info) {
        if (info.getMsgType().value() == MTMessageType.TEXT.value()) {
            MessageMeta msgMeta = info.getMsgMeta();
            if (msgMeta != null && msgMeta.isQuoteMsg()) {
                MessageMeta messageMeta = GsonHelper.toType(info.getMsgMeta(), MessageMeta.class);
                MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
                if (customMeta != null && customMeta.getReid() != null) {
                    String targetRId = customMeta.getReid();
                    MTCoreData.getDefault().addOrUpdate(getUserId(), info.getSvrMsgId(), targetRId);
                }
            }
        }
    }


    /**
     * If a file row already exists for this user, file id and server message id, the method
     * returns. A redelivered message therefore never resets an existing download status.
     */
    private void processOfflineFile(String svrMsgId, MessageMeta.MultiMediaDescriptor multiMediaDescriptor) {
        if (fileInfoDb().isExitFileInfoWithSvrMsgId(getUserId(), multiMediaDescriptor.getFileId(), svrMsgId)) {
            return;
        }
        final FileInfo info = new FileInfo();
        info.setFileExt("");
        info.setFileId(multiMediaDescriptor.getFileId());
        info.setUserId(getUserId());
        info.setFileName(multiMediaDescriptor.getFileName());
        info.setFileSize((long) multiMediaDescriptor.getSize().intValue());
        info.setIndex(svrMsgId);
        // New files start as not downloaded, with the status code stored as a string and the
        // server message id as the index.
        info.setFileStatus("" + FileDowmloadCode.NOT_DOWNLOAD.getCode());
        fileInfoDb().addOrUpdate(getUserId(), multiMediaDescriptor.getFileId(), info);
    }

    /**
     * Records the received file for the personal file list. The current user is both the owner and
     * the recipient, and the row is upserted by user, file id and server message id.
     */
    private void processPersonalFile(MessageMeta.MultiMediaDescriptor multiMediaDescriptor, MessageInfo msg) {
        PersonalFileInfo pFile = new PersonalFileInfo();
        pFile.setFileId(multiMediaDescriptor.getFileId());
        pFile.setUserId(getUserId());
        pFile.setFileTime(msg.getTimestamp());
        pFile.setFromUserId(msg.getFromUserId());
        pFile.setToUserId(getUserId());
        pFile.setSvrMsgId(msg.getSvrMsgId());
        DBHelper.getDefault().getPersonalFileInfoService().addOrUpdate(getUserId(), multiMediaDescriptor.getFileId(), msg.getSvrMsgId(), pFile);
    }


}
