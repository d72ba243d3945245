/*
 * Handles a friend request received from another user. The request is stored as a verification row
 * that awaits an agree-or-refuse decision, keyed by the server's transaction id. The add-friend
 * conversation entry is then refreshed with one unread item. Next, a verification-update event is
 * posted. The stored row is turned into a text MessageInfo by getValificationToMessageVM, kept in
 * MTCoreData and posted as a verification notification. When logged in, a chat-list count refresh
 * follows. Exceptions are caught and printed.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.IndexCode;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.StatusCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Verification;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyAddFriendSysProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {

            //解析原始数据
            // 写入数据库并显示在列表
            Messages.AddFriendSysNty addFriendNty = Messages.AddFriendSysNty.parseFrom(tmProtocol.getBody());
            // The decoded notice is logged through the inherited printReceived before any database
            // work.
            printReceived(tmProtocol.getHead(), addFriendNty);

            // 存储Verification 数据库
            Verification db = new Verification();
            db.setExt(addFriendNty.getExt());
            db.setSrcFriendGroupId(addFriendNty.getSrcFriendGroupId());
            db.setUserId(getUserId());
            db.setRemark(addFriendNty.getRemark());
            db.setSvrMsgId(addFriendNty.getSvrMsgId());
            // AGREE_OR_REFUSE is stored as a decimal string and marks the request as still waiting
            // for the current user's decision.
            db.setStatus(StatusCode.AGREE_OR_REFUSE.getCode() + "");
            db.setSrcUserName(addFriendNty.getSrcUserName());
            db.setTimestamp(addFriendNty.getTimestamp());
            // The server transaction id becomes the uuid. An answer notice can later find this row
            // by that id, and a repeated notice with the same id reaches addOrUpdate with the same
            // key.
            db.setUuid(addFriendNty.getTransactionId());
            db.setSrcUserId(addFriendNty.getSrcUserId());
            // ASK_AND_ADD_FRIEND is the index for an incoming request. The source user, group id,
            // remark and ext are all copied from the notice.
            db.setIndex(IndexCode.ASK_AND_ADD_FRIEND.getCode() + "");
            DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), db);


            // 存储 Conversation
            Conversation c = new Conversation();
            c.setUserId(getUserId());
            c.setRole(1);
            // The requester's id is the recent id of the add-friend conversation entry.
            c.setRecentId(addFriendNty.getSrcUserId());
            c.setRecentContactType(SDKContants.recentContactType_addFriend);
            c.setTimestamp(addFriendNty.getTimestamp());
            ConversationInfoModel ims = new ConversationInfoModel();
            ims.setConversation(c);
            ims.setUnread(1);
            // The unread count of 1 and the add-friend type go through
            // updateVerilicationConversation before the row is written by contact type.
            updateVerilicationConversation(ims, c.getRecentContactType());
            DBHelper.getDefault().getConversationService().updateByContactType(c);

            // 发送收到好友请求通知
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_VERIFICATION)));

            // The stored row itself, with its transaction-id uuid, is what gets converted. The
            // text message shown therefore carries the same requester and timestamp as the
            // database.
            MessageInfo messageVM = getValificationToMessageVM(db);
            // The model is saved in MTCoreData first, and the next line posts the instance read
            // back from there. Subscribers and later readers of MTCoreData therefore get the same
            // object.
            MTCoreData.getDefault().setMessageModel(new MessageModel(messageVM, HandlerMsg.WHAT_VERIFICATION_NOTIFY, false));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));


            // Only a positive login status posts the chat-list count event. The two earlier events
            // are posted whatever the login status is.
            if (MTDtManager.getDefault().getLoginStatus() > 0) {
                // 发送新会话通知
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a display-only TEXT MessageInfo from a verification row, with no database access. The
     * requester fills both user id fields, the time is the row's timestamp, and resend is off. A
     * null row makes the first getter throw.
     */
    public MessageInfo getValificationToMessageVM(Verification vb) {

        long timestamp = vb.getTimestamp();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(MTMessageType.TEXT);
        messageInfo.setFromUserId(vb.getSrcUserId());
        messageInfo.setToUserId(vb.getSrcUserId());
        messageInfo.setContactType(0);
        // The message body is fixed Chinese text meaning "you received a friend verification
        // message". The remark sent with the request is not included.
        messageInfo.setMessage("您收到一条好友验证消息");
        messageInfo.setTimestamp(timestamp);
        messageInfo.setResend(false);

        return messageInfo;

    }
}
