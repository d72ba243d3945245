/*
 * Shared base for message processors that keep the in-memory conversation lists in MTCoreData in
 * step with arriving messages. updateConversation derives the conversation key from a message and
 * updates the main and pending lists. It then either notifies listeners or, when no entry exists
 * yet, falls through to addConversation, which persists a new Conversation, starts any needed user
 * or official account lookups and refreshes listeners. isMessageNeedShow filters message types per
 * contact type, with separate rules under the SDK config's internal flag, and setUnread2Zero
 * clears one conversation's unread count in both lists.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 消息处理器基类
 */
public abstract class AbstractMessageProcessor<INPUT, RETURN> extends AbstractProcessor<INPUT,RETURN> {

    /**
     * Two loggers tagged with the subclass's simple name; the protected one is for use by
     * subclasses.
     */
    private final L logger = new L(getClass().getSimpleName());
    protected L l = new L(getClass().getSimpleName());

    /**
     * Decides by contact type and message type. Group conversations show every type except a short
     * exclusion list, person and my-device conversations show only a listed set, and any other
     * contact type shows everything. The internal flag widens the person and device lists and
     * drops GROUP_FILE from the group exclusions. Both arguments are compared with equals, so
     * neither may be null.
     */
    public boolean isMessageNeedShow(Messages.RecentContactType recentContactType, Integer messageType){
        if(MTDtManager.getDefault().getSdkConfig().isInternalVersion){
            if(recentContactType.equals(Messages.RecentContactType.GROUP)){
                // 群组消息
                if(messageType.equals(MTMessageType.AUTO_REPLY.value())||
                        messageType.equals(MTMessageType.FRIEND_ADD.value())||
                        messageType.equals(MTMessageType.OFFLINE_FILE.value())||
                        messageType.equals(MTMessageType.SHAKE.value())){
                    return false;
                }
                return true;

            }else if(recentContactType.equals(Messages.RecentContactType.PERSON)){
                // Person whitelist for the internal build; a type not listed here falls through to
                // the final false.
                if( messageType.equals(MTMessageType.REVOKE_MESSAGE.value())||
                        messageType.equals(MTMessageType.SELF_REVOKE_MESSAGE.value())||
                        messageType.equals(MTMessageType.SCHEDULE_MESSAGE.value())||
                        messageType.equals(MTMessageType.ONLINE_FOLDER.value())||
                        messageType.equals(MTMessageType.ONLINE_FILE.value())||
                        messageType.equals(MTMessageType.TEXT.value())||
                        messageType.equals(MTMessageType.MERGE_FORWARD.value())||
                        messageType.equals(MTMessageType.MULTI_MEDIA.value())||
                        messageType.equals(MTMessageType.OFFLINE_FILE.value())){
                    return true;
                }

            } else if(recentContactType.equals(Messages.RecentContactType.MY_DEVICE)){
                if(messageType.equals(MTMessageType.ONLINE_FOLDER.value())||
                        messageType.equals(MTMessageType.ONLINE_FILE.value())||
                        messageType.equals(MTMessageType.TEXT.value())||
                        messageType.equals(MTMessageType.MERGE_FORWARD.value())||
                        messageType.equals(MTMessageType.MULTI_MEDIA.value())||
                        messageType.equals(MTMessageType.OFFLINE_FILE.value())){
                    return true;
                }
            } else {
                return true;
            }
        }else{
            if(recentContactType.equals(Messages.RecentContactType.GROUP)){
                // 群组消息
                if(messageType.equals(MTMessageType.AUTO_REPLY.value())||
                        messageType.equals(MTMessageType.FRIEND_ADD.value())||
                        messageType.equals(MTMessageType.GROUP_FILE.value())||
                        messageType.equals(MTMessageType.OFFLINE_FILE.value())||
                        messageType.equals(MTMessageType.SHAKE.value())){
                    return false;
                }
                return true;

            }else if(recentContactType.equals(Messages.RecentContactType.PERSON)){

                // Outside the internal build, person conversations show only revokes, text and
                // multimedia; for example, an ONLINE_FILE message returns false here but true in
                // the internal branch.
                if(messageType.equals(MTMessageType.REVOKE_MESSAGE.value())||
                        messageType.equals(MTMessageType.SELF_REVOKE_MESSAGE.value())||
                        messageType.equals(MTMessageType.TEXT.value())||
                        messageType.equals(MTMessageType.MULTI_MEDIA.value())){
                    return true;
                }

            } else if(recentContactType.equals(Messages.RecentContactType.MY_DEVICE)){

                if(messageType.equals(MTMessageType.TEXT.value())||
                        messageType.equals(MTMessageType.MULTI_MEDIA.value())){
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }


    /**
     * 添加最近会话
     */
    protected void addConversation(String userId, String recentId, int recentContactType, long timestamp, MessageInfo messageInfo){

        // The conversation takes its time from the message, not from the timestamp argument, which
        // is passed on to conversationInfoModel.updateConversation below.
        Conversation conversation = new Conversation();
        conversation.setUserId(userId);
        conversation.setRole(1);
        conversation.setRecentId(recentId);
        conversation.setRecentContactType(recentContactType);
        conversation.setTimestamp(messageInfo.getTimestamp());
        conversationDb().addOrUpdate(conversation);
        ConversationInfoModel conversationInfoModel = new ConversationInfoModel();
        conversationInfoModel.setConversation(conversation);
        AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();
        // Contact type 0 requests user info when no friend model exists for recentId or when
        // recentId differs from the current user. Type 1 does nothing, and type 3 requests the
        // official account only when none is cached for this user. These lookups go through
        // CmdWorker, while the refresh below calls the local processor's doRequest directly.
        if(recentContactType == 0) {
            // 个人会话：非好友或非本人时请求用户信息
            if (GeneralUtils.isNull(MTDtManager.getDefault().findFriendModelByFriendUid(recentId)) || !recentId.equals(getUserId())) {
                AbstractProcessor processor = (AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_USER_INFO).getProcessor();
                CmdWorker.doRequest(processor, recentId);
            }
        }else if(recentContactType == 1){
        }else if(recentContactType == 3){
            if(GeneralUtils.isNull(MTDtManager.getDefault().findOfficialInfoVmById(userId, recentId))) {
                AbstractProcessor processor = (AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_SINGLE_ACCOUNT).getProcessor();
                CmdWorker.doRequest(processor, recentId);
            }
        }

        MTCmd.sendProcessor(MTCmd.LOCAL_REFRESHCONVERSATION).getProcessor().doRequest(conversationInfoModel);

        // The model is updated with the message only after the refresh processor has received it,
        // then added to the shared list before listeners are told.
        conversationInfoModel.updateConversation(messageInfo, timestamp, false);
        allConversationInfoModel.addConversation(conversationInfoModel);
        if (iMidBizNotice != null) {
            iMidBizNotice.onPostAllConversions(allConversationInfoModel);
        }

        // Only person conversations post this notice, carrying recentId.
        if(recentContactType == 0){
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(recentId, HandlerMsg.WHAT_APP_UPDATE_SINGLE_COMPANY_NAME)));
        }
        logger.info("新增了会话条目");
        // Saved a second time, with the same Conversation object, after the in-memory model and
        // listeners are updated.
        conversationDb().addOrUpdate(conversation);
    }

    /**
     * Only the add-friend contact type is handled: the model is added as a verification entry to
     * the model from getAllConversationInfoModel, and listeners get the whole model. Any other
     * type is ignored.
     */
    protected void updateVerilicationConversation(ConversationInfoModel conversationInfoModel, int recentContactType){

        AllConversationInfoModel allPendingConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();

        if(recentContactType == SDKContants.recentContactType_addFriend){

            allPendingConversationInfoModel.addConversationVerilication(conversationInfoModel);
            if (iMidBizNotice != null) {
                iMidBizNotice.onPostAllConversions(allPendingConversationInfoModel);
            }
        }
    }

    /**
     * 消息到达 更新缓存 会话框内容
     * @param messageInfo 消息内容
     * @return 会话具体内容
     */
    protected ConversationInfoModel updateConversation(MessageInfo messageInfo, boolean isDelete){

        ConversationInfoModel conversationInfoModel = null;
        AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();
        // Taken from the head of the list before the update. The first entry's id and type mark
        // the conversation a message must match for the single-conversation notice below. With an
        // empty or null list they keep their initial values.
        String curConversationId = "";
        Integer curRecentContactType = -1;
        if(GeneralUtils.isNotNull(allConversationInfoModel.getConversationList()) &&
                allConversationInfoModel.getConversationList().size()>0) {
                ConversationInfoModel tmpModel = allConversationInfoModel.getConversationList().get(0);
            curConversationId = tmpModel.getConversation().getRecentId();
            curRecentContactType = tmpModel.getConversation().getRecentContactType();
        }

        // The key depends on contact type. Type 0 takes the other party: signed in as u1, a
        // message from u1 to u2 gives u2, and one from u2 also gives u2. Type 3 takes the official
        // account, 4 the current user and 1 the target group, while any other type keeps the
        // initial value.
        Integer recentContactType = messageInfo.getContactType();
        String recentId = "";
        if(recentContactType.equals(0)){
            if(messageInfo.getFromUserId().equals(getUserId())){
                recentId = messageInfo.getToUserId();
            }else{
                recentId = messageInfo.getFromUserId();
            }
        }else if(recentContactType.equals(3)){
            recentId = messageInfo.getOfficialAccountId();
        }else if(recentContactType.equals(4)){
            recentId = getUserId();
        }
        else if(recentContactType.equals(1)){
            recentId = messageInfo.getToGroupId();
        }

        // The stored timestamp for this user and key is passed to both list updates and to the
        // notice as the last unread time.
        long lastTimestamp = lastTimestampDb().getDataTimestamp(getUserId(), recentId, recentContactType);
        conversationInfoModel = allConversationInfoModel.updateConversation(recentContactType,recentId, messageInfo,  lastTimestamp, isDelete);

        // The pending list is updated as a side step: an exception there is printed and does not
        // stop the main flow.
        try{
            AllConversationInfoModel pendingConversationModel = MTCoreData.getDefault().getAllPendingConversationInfoModel();
            pendingConversationModel.updateConversation(recentContactType,recentId, messageInfo,  lastTimestamp, isDelete);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(GeneralUtils.isNotNull(conversationInfoModel)) {
            if(!isDelete) {
                // A match with the list head posts the message-level notice with the model,
                // message and last timestamp. Any other entry just pushes the whole list to
                // iMidBizNotice when it is set.
                if (curConversationId.equals(recentId) && curRecentContactType == recentContactType) {
                    logger.info("内部版获取个人未读消息开始 6:----" + conversationInfoModel.getUnread());
                    MessageModel messageModel = new MessageModel(HandlerMsg.WHAT_MID_ALL_MSG_FOR_CONVERSATION, conversationInfoModel);
                    messageModel.setMessage(messageInfo);
                    messageModel.setLastUnreadTimeStamp(lastTimestamp);
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel));
                }
                else {
                    if (iMidBizNotice != null) {
                        iMidBizNotice.onPostAllConversions(allConversationInfoModel);
                    }
                    logger.info("post all Conversation");
                }
            }
        }else {
            // 当前为null，并且不是删除消息类型的时候，添加会话框
            if(!isDelete && GeneralUtils.isNotNull(messageInfo)) {
                addConversation(getUserId(), recentId, recentContactType, lastTimestamp, messageInfo);
            }
        }
        return conversationInfoModel;
    }

    /**
     * Matches by contact type and recent id, zeroing the first match in the main list and then the
     * first match in the pending list. If the main model or its list is null, the method returns
     * before the pending list is touched.
     */
    public void setUnread2Zero(Conversation conversation, boolean isDelete){
        AllConversationInfoModel allConversationInfoModel = MTCoreData.getDefault().getAllConversationInfoModel();
        if (GeneralUtils.isNull(allConversationInfoModel))
            return;
        List<ConversationInfoModel> list = allConversationInfoModel.getConversationList();
        if (GeneralUtils.isNull(list))
            return;
        for (int i= 0; i < list.size(); i++) {
            ConversationInfoModel conversationInfoModel = list.get(i);
            Conversation dbConversation = conversationInfoModel.getConversation();
            if(dbConversation.getRecentContactType().equals(conversation.getRecentContactType()) &&
                    dbConversation.getRecentId().equals(conversation.getRecentId())) {
                conversationInfoModel.setUnread(0);
                break;
            }
        }

        AllConversationInfoModel allPendingConversationInfoModel = MTCoreData.getDefault().getAllPendingConversationInfoModel();
        if (GeneralUtils.isNull(allPendingConversationInfoModel))
            return;
        List<ConversationInfoModel> pendingList = allPendingConversationInfoModel.getConversationList();
        if (GeneralUtils.isNull(pendingList))
            return;

        for (int i= 0; i < pendingList.size(); i++) {
            ConversationInfoModel conversationInfoModel = pendingList.get(i);
            Conversation pendingConversation = conversationInfoModel.getConversation();
            if(pendingConversation.getRecentContactType().equals(conversation.getRecentContactType()) &&
                    pendingConversation.getRecentId().equals(conversation.getRecentId())) {
                conversationInfoModel.setUnread(0);
                break;
            }
        }
    }
}
