/*
 * Records that another user added the current user as a friend. If the notice says the sender is
 * already a friend, it stops. Otherwise it stores an agreed verification row indexed as an
 * accepted add, refreshes the add-friend conversation entry with one unread item, and posts a
 * verification-update event. No chat-list count event is posted here, whatever the login status.
 * Exceptions are caught and printed.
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
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Verification;

import java.util.UUID;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Comment: 已被好友请求添加为好友的通知
 * Message 表无记录
 */
public class NtyAddedFriendSucceededSysProcessor extends AbstractMessageProcessor {

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            Messages.AddedFriendSucceededSysNty addedNty = Messages.AddedFriendSucceededSysNty.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(),addedNty);

            // For an existing friendship the handler returns before any write or event. A repeated
            // notice therefore adds no extra verification row.
            if (addedNty.getIsMyFriend()) {
                //之前请求已添加
                return;
            }

            // Verificaton 表
            Verification db = new Verification();
            db.setExt("");
            db.setSrcFriendGroupId("");
            db.setUserId(getUserId());
            db.setRemark("");
            // The server message id is empty and the uuid below is random. The row is tied to no
            // server message and to no earlier request.
            db.setSvrMsgId("");
            // AGREE with the ACCEPT_ADD_FRIEND index, both as decimal strings, marks this as a
            // request the current user received and that is already accepted.
            db.setStatus(StatusCode.AGREE.getCode() + "");
            db.setSrcUserName(addedNty.getSrcFriendUserName());
            db.setTimestamp(addedNty.getTimestamp());
            db.setUuid(UUID.randomUUID().toString());
            // The source user fields hold the user who added the current user, and that id also
            // becomes the conversation's recent id.
            db.setSrcUserId(addedNty.getSrcFriendUserId());
            db.setIndex(IndexCode.ACCEPT_ADD_FRIEND.getCode() + "");
            DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), db);

            // 存储 Conversation
            Conversation c = new Conversation();
            c.setUserId(getUserId());
            c.setRole(1);
            c.setRecentId(addedNty.getSrcFriendUserId());
            c.setRecentContactType(SDKContants.recentContactType_addFriend);
            c.setTimestamp(addedNty.getTimestamp());
            ConversationInfoModel ism = new ConversationInfoModel();
            ism.setConversation(c);
            // The single unread item reaches updateVerilicationConversation before the
            // conversation row is written by the add-friend contact type.
            ism.setUnread(1);
            updateVerilicationConversation(ism, c.getRecentContactType());
            // The verification-update event follows both writes, so listeners reading the database
            // see the new row.
            DBHelper.getDefault().getConversationService().updateByContactType(c);

            // 发送收到好友请求通知
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_VERIFICATION)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
