/*
 * Processes a group-exit notice for any member, inside a Runnable handed to CmdWorker after the
 * body is parsed here. When the member is the logged-in user, it clears the group's chat-top and
 * pending state, deletes its conversation and messages, removes it from the cached group division
 * and marks it exited. It then tells listeners whether this client's saved request id matched.
 * When another member leaves, it only posts a notice. In both cases the member is removed from the
 * local group roster, and two LastTimestamp rows for the group are written.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.ChatTopListUtil;
import com.zennoza.tm.tminner.util.ConversationPendingUtil;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Group;
import greendao.gen.LastTimestamp;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 主动退出群聊
 */
public class RspExitGroupProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            final Messages.ExitGroupRsp rsp = Messages.ExitGroupRsp
                    .parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);

            // The current user id is read once and captured by the Runnable. The comparison and
            // most deletes use it, while some calls read getUserId() again.
            final String userId = getUserId();

            CmdWorker.runnable(new Runnable() {
                @Override
                public void run() {
                    // A match with the logged-in user selects the self-exit branch. Any other user
                    // id only produces a WHAT_OTHER_QUIT notice.
                    if (rsp.getUserId().equals(userId)) {
                        // 用户自己退出群
                        ChatTopListUtil.removeChatTop(rsp.getGroupId());
                        ConversationPendingUtil.removeConversationPending(rsp
                                .getGroupId());
                        // The Conversation built here serves only as a key: user id, group id and
                        // recent contact type 1. The same type 1 is passed to
                        // asynDeleteConversation below.
                        Conversation conversation = new Conversation();
                        conversation.setUserId(userId);
                        conversation.setRecentId(rsp.getGroupId());
                        conversation
                                .setRecentContactType(1);

                        conversationDb().deleteOne(conversation);
                        // 修改会话与群关联
                        MTSDKCore.getDefault()
                                .asynDeleteConversation(
                                        1,
                                        rsp.getGroupId());
                        // The group row is read before its status is changed below, to get the
                        // division id needed to remove it from the in-memory division model.
                        Group group = DBHelper
                                .getDefault()
                                .getGroupService()
                                .get(getUserId(),
                                        rsp.getGroupId());
                        // If the group is not stored locally, the division model is left unchanged
                        // and no division notice is posted.
                        if (GeneralUtils.isNotNull(group)) {
                            AllGroupDivideModel allGroupDivideModel = MTCoreData
                                    .getDefault().getAllGroupDivideModel();
                            allGroupDivideModel.removeGroup(rsp.getGroupId(),
                                    group.getGroupDivideId());
                            // The mid-biz listener is optional. The bus notice with the updated
                            // division model is posted either way.
                            IMidBizNotice ml = MTDtManager.getDefault().getMidBizNotice();
                            if (ml != null) {
                                ml.onPostAllGroupDivide(allGroupDivideModel);
                            }
                            BizRxBus.getDefault().post(
                                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
                                            HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE,
                                            allGroupDivideModel)));
                            logger.warn("RspDeleteGroupUserProcessor is post all data"
                                    + rsp.getGroupId());
                        }
                        // The group row is kept and marked GROUP_EXITED rather than deleted.
                        groupDb().updateGroupStatusOfMine(getUserId(),
                                rsp.getGroupId(),
                                Messages.MyGroupStatus.GROUP_EXITED.name());
                        // 发消息通知上层
                        if (SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(),
                                "ExitGroupReqCliId") == message
                                .getHead().getCliSeqId()) {
                            // When the int saved under ExitGroupReqCliId equals this reply's
                            // client sequence id, the notice is WHAT_WHAT_USER_QUIT_ACTIVE. Any
                            // other self-exit gets WHAT_USER_QUIT.
                            BizRxBus.getDefault().post(
                                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                                            rsp.getGroupId(),
                                            HandlerMsg.WHAT_WHAT_USER_QUIT_ACTIVE)));
                        } else {
                            BizRxBus.getDefault().post(
                                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                                            rsp.getGroupId(),
                                            HandlerMsg.WHAT_USER_QUIT)));
                        }
                        // 删除此人的聊天
                        groupMsgDb().deleteMessage(userId,
                                rsp.getGroupId());
                        lastGroupMessageDb()
                                .deleteLastMsgHasGoneConverstation(userId,
                                        rsp.getGroupId());
                    } else {
                        BizRxBus.getDefault().post(
                                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getGroupId(),
                                        HandlerMsg.WHAT_OTHER_QUIT)));
                    }
                    /***** 收到删除退群成员后做处理 *********/
                    groupDb().deleteGroupUser(userId,
                            rsp.getGroupId(), rsp.getUserId());
                    /**** 存储更新群内成员时间 ****/
                    LastTimestamp lastTimestamp = new LastTimestamp();
                    // A type 10004 row for this group stamps the roster change with the current
                    // NTP time and is written through addOrUpdate, for self and other exits alike.
                    lastTimestamp.setUserId(getUserId());
                    lastTimestamp.setType(10004L);
                    lastTimestamp.setContactId(rsp.getGroupId());
                    lastTimestamp.setTimestamp(NTPTime.now());
                    lastTimestampDb().addOrUpdate(lastTimestamp);

                    updateFetchMsgTime(rsp.getGroupId());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Writes a type 10101 LastTimestamp for the contact with timestamp 0, resetting that stored
     * time for the group. It reads getUserId() when called, not the captured id.
     */
    private void updateFetchMsgTime(final String contactId) {
        LastTimestamp lastTimestamp = new LastTimestamp();
        lastTimestamp.setContactId(contactId);
        lastTimestamp.setTimestamp(0L);
        lastTimestamp.setUserId(getUserId());
        lastTimestamp.setType(10101L);
        lastTimestampDb().addOrUpdate(lastTimestamp);
    }
}
