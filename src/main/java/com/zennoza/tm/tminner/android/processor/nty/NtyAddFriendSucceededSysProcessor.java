/*
 * Records that a friend request sent by the current user was accepted. It stores a new
 * verification row with an agreed status and the success index. It then refreshes the add-friend
 * conversation entry with one unread item. If a login is active, it posts a chat-list count
 * refresh. Exceptions are caught and printed, so writes finished before a failure are kept.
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
 * Comment: 添加好友成功processor
 */
public class NtyAddFriendSucceededSysProcessor extends AbstractMessageProcessor {
    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            Messages.AddFriendSucceededSysNty addFriendNty = Messages.AddFriendSucceededSysNty
                    .parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), addFriendNty);

            // Verification
            Verification db = new Verification();
            // Ext, group id and remark are not taken from this notice; they are stored as empty
            // strings.
            db.setExt("");
            db.setSrcFriendGroupId("");
            db.setUserId(getUserId());
            db.setRemark("");
            db.setSvrMsgId(addFriendNty.getSvrMsgId());
            // AGREE and SUCCESS_ADD_FRIEND are enum codes turned into decimal strings. Together
            // they mark this row as an accepted outgoing request.
            db.setStatus(StatusCode.AGREE.getCode() + "");
            db.setSrcUserName(addFriendNty.getTargetFriendUserName());
            db.setTimestamp(addFriendNty.getTimestamp());
            // The uuid is a fresh random value, so each success notice creates its own key rather
            // than reusing the original request's transaction id.
            db.setUuid(UUID.randomUUID().toString());
            // The source user fields hold the target friend. The row therefore names the user who
            // accepted, not the current user.
            db.setSrcUserId(addFriendNty.getTargetFriendUserId());
            db.setIndex(IndexCode.SUCCESS_ADD_FRIEND.getCode() + "");
            DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), db);

            // 存储 Conversation
            Conversation c = new Conversation();
            c.setUserId(getUserId());
            c.setRole(1);
            // The recent id is the new friend's id, and the contact type is the shared add-friend
            // type, so this updates the same kind of conversation entry as the other add-friend
            // notices.
            c.setRecentId(addFriendNty.getTargetFriendUserId());
            c.setRecentContactType(SDKContants.recentContactType_addFriend);
            c.setTimestamp(addFriendNty.getTimestamp());
            ConversationInfoModel ism = new ConversationInfoModel();
            ism.setConversation(c);
            ism.setUnread(1);
            // The conversation model with one unread item is processed by the inherited helper
            // first; the conversation row is then written by contact type.
            updateVerilicationConversation(ism, c.getRecentContactType());
            DBHelper.getDefault().getConversationService().updateByContactType(c);

            // The count refresh is posted only while the login status is positive. Otherwise the
            // stored rows wait with no event.
            if (MTDtManager.getDefault().getLoginStatus() > 0) {
                // 发送新会话通知
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
