/*
 * Reacts to a notice that a friend was added with no validation step. onMessage reads only the
 * target user id and posts three events in a fixed order: an add-success dialog, a friend-info
 * refresh for that user, and an add-success update for that user. It writes nothing to the
 * database. The deprecated updateVerificationInfo contains a storage path: it builds an agreed
 * verification row and an add-friend conversation entry for a given friend id, stamped with NTP
 * time, and posts a chat-list count refresh when logged in.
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
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Friend;
import greendao.gen.Verification;

import java.util.UUID;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Project: TMInner
 * Comment: 无需添加好友的方式添加，对方自动将我列为好友.对应的通知
 */
public class NtyAddFriendWithoutValidateSucceededProcessor extends AbstractMessageProcessor {

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            Messages.AddFriendWithoutValidateSucceededSysNty addfriendWithoutValidateNty = Messages.AddFriendWithoutValidateSucceededSysNty.parseFrom(tmProtocol.getBody());
            // Only the target friend id is read from the notice. No printReceived call is made,
            // and the notice timestamp is ignored.
            String targetUserId = addfriendWithoutValidateNty.getTargetFriendUserId();

            //通讯录列表页面的刷新显示
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_ADD_FRIEND_SUCCESS_DIALOG)));

            //刷新用户状态
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(targetUserId, HandlerMsg.WHAT_UPDATE_FRIENDINFO)));

            //刷新用户详情页的按钮显示
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(targetUserId, HandlerMsg.WHAT_ADD_FRIEND_SUCCESS)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works from a friend id alone, with no notice. The friend lookup may find nothing; the row is
     * then still stored, just without a user name.
     */
    @Deprecated
    public void updateVerificationInfo(String targetFriendId) {
        // 存储 Verification
        Friend targetFriend = DBHelper.getDefault().getFriendDb().getFriend(getUserId(), targetFriendId);
        // Ext, group id and remark are stored as empty strings, and the status and index are AGREE
        // and SUCCESS_ADD_FRIEND as decimal strings.
        Verification db = new Verification();
        db.setExt("");
        db.setUserId(getUserId());
        // With no server message behind this row, the server message id is a random UUID. The uuid
        // set below is a second, independent random value, so repeated calls each add a new key.
        db.setSvrMsgId(UUID.randomUUID().toString());
        db.setStatus(StatusCode.AGREE.getCode() + "");
        if (GeneralUtils.isNotNull(targetFriend)) {
            db.setSrcUserName(targetFriend.getUserName());
        }
        // NTPTime.now() is read separately here and for the conversation, so the two rows may hold
        // slightly different times.
        db.setTimestamp(NTPTime.now());
        db.setSrcUserId(targetFriendId);
        db.setSrcFriendGroupId("");
        db.setRemark("");
        db.setUuid(UUID.randomUUID().toString());
        db.setIndex(IndexCode.SUCCESS_ADD_FRIEND.getCode() + "");
        DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), db);

        // 存储 Conversation
        Conversation c = new Conversation();
        c.setUserId(getUserId());
        c.setRole(1);
        // The conversation entry uses the given friend id and the shared add-friend contact type,
        // with one unread item.
        c.setRecentId(targetFriendId);
        c.setRecentContactType(SDKContants.recentContactType_addFriend);
        c.setTimestamp(NTPTime.now());
        ConversationInfoModel ism = new ConversationInfoModel();
        ism.setConversation(c);
        ism.setUnread(1);
        updateVerilicationConversation(ism, c.getRecentContactType());
        DBHelper.getDefault().getConversationService().updateByContactType(c);

        // As in the live handlers, the chat-list count refresh is posted only while the login
        // status is positive.
        if (MTDtManager.getDefault().getLoginStatus() > 0) {
            // 发送新会话通知
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
        }
    }
}
