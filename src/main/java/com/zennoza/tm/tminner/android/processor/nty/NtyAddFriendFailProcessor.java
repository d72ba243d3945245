/*
 * Records that a friend request to a target user failed. It first stores a new verification row
 * marked as refused. It then refreshes the add-friend entry of the recent-conversation list with
 * one unread item. Finally, if a login is active, it asks the UI to recount the chat list. Both
 * writes are scoped to the current user id. Exceptions are caught and printed, so a failure
 * part-way leaves any earlier write in place.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.IndexCode;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.StatusCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Verification;

import java.util.UUID;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Project: TMInner
 * Comment: 添加好友失败处理器
 */
public class NtyAddFriendFailProcessor extends AbstractMessageProcessor {

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            Messages.AddFriendFailSysNty addfailSysNty = Messages.AddFriendFailSysNty.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), addfailSysNty);

            // 存储 Verification -->拒绝添加
            Verification db = new Verification();
            // The ext text comes from the notice. The requester's name, id and timestamp come from
            // the target-friend fields, so the row describes the user who could not be added.
            db.setExt(addfailSysNty.getExt());
            db.setUserId(getUserId());
            db.setSvrMsgId(addfailSysNty.getSvrMsgId());
            // Status and index are enum codes stored as decimal strings. The REFUSE status paired
            // with the REFUSE_ADD_FRIEND index marks this row as a failed outgoing request.
            db.setStatus(StatusCode.REFUSE.getCode() + "");
            db.setSrcUserName(addfailSysNty.getTargetFriendUserName());
            db.setTimestamp(addfailSysNty.getTimestamp());
            db.setSrcUserId(addfailSysNty.getTargetFriendUserId());
            // Group id and remark are stored as empty strings, because this path has no value for
            // them.
            db.setSrcFriendGroupId("");
            db.setRemark("");
            // No transaction id from the notice is used here, so the row gets a fresh random uuid
            // and never shares that key with the original request's row.
            db.setUuid(UUID.randomUUID().toString());
            db.setIndex(IndexCode.REFUSE_ADD_FRIEND.getCode() + "");
            DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), db);

            // 存储 Conversation
            Conversation c = new Conversation();
            // The conversation is keyed by the current user, the target user as recent id, and the
            // add-friend contact type.
            c.setUserId(getUserId());
            c.setRole(1);
            c.setRecentId(addfailSysNty.getTargetFriendUserId());
            c.setRecentContactType(SDKContants.recentContactType_addFriend);
            c.setTimestamp(addfailSysNty.getTimestamp());
            ConversationInfoModel ism = new ConversationInfoModel();
            ism.setConversation(c);
            // The unread count of 1 and the contact type go through updateVerilicationConversation
            // before the conversation row itself is written by contact type.
            ism.setUnread(1);
            updateVerilicationConversation(ism, c.getRecentContactType());
            DBHelper.getDefault().getConversationService().updateByContactType(c);

            // Only a positive login status posts the chat-list count event. At zero or below, both
            // rows are still written but nothing is posted.
            if (MTDtManager.getDefault().getLoginStatus() > 0) {
                // 发送新会话通知
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
