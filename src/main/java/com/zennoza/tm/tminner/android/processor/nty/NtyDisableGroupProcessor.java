/*
 * Handles a notice that a group was disabled. It loads the group row, removes the group from the
 * in-memory group-divide model, and publishes the updated model to any registered IMidBizNotice
 * listener and on BizRxBus. When the notice names the current user, chat-top and pending state are
 * cleared, and the stored "DisableGroupReqCliId" decides which event is posted and whether a
 * conversation delete request is sent. The group status becomes GROUP_DISABLED or
 * GROUP_DISABLED_SELF and is written to both the MTDtManager cache and the group table. Errors are
 * caught and logged; super.onMessage is not called.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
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
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.Group;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Group disabled notification
 */
public class NtyDisableGroupProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.DisableGroupNty disableGroupNty = Messages.DisableGroupNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), disableGroupNty);
            String groupId = disableGroupNty.getGroupId();
            String disableUserId = disableGroupNty.getUserId();
            // The row supplies the divide id used next and is the object whose status is saved at
            // the end.
            Group group = DBHelper.getDefault().getGroupService().get(getUserId(),groupId);
            AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
            allGroupDivideModel.removeGroup(groupId, group.getGroupDivideId());
            //To post changed data to caller.
            IMidBizNotice bizNoticeSuper;
            // The listener is optional; the assignment inside the condition reads it once and
            // calls it only when it is set.
            if ((bizNoticeSuper = MTDtManager.getDefault().getMidBizNotice()) != null) {
                bizNoticeSuper.onPostAllGroupDivide(allGroupDivideModel);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE,allGroupDivideModel)));
            // This default applies when another user disabled the group; the current-user branch
            // replaces it with GROUP_DISABLED_SELF.
            Messages.MyGroupStatus status = Messages.MyGroupStatus.GROUP_DISABLED;

            if (disableUserId.equals(getUserId())) {//Disabled by the current user
                /**
                 * Deleting the top of a chat
                 */
                ChatTopListUtil.removeChatTop(disableGroupNty.getGroupId());
                /**
                 * Remove the conversation from the state cache a variable
                 */
                ConversationPendingUtil.removeConversationPending(disableGroupNty.getGroupId());
                int cliSeqId = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "DisableGroupReqCliId");

                // Example: if the stored id is 57 and the notice head carries 57,
                // WHAT_DISABLE_GROUP_ACTIVE is posted and a conversation delete request is sent;
                // any other id posts WHAT_GROUP_STOP only.
                if (cliSeqId == tMProtocol.getHead().getCliSeqId()) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(disableGroupNty.getGroupId(), HandlerMsg.WHAT_DISABLE_GROUP_ACTIVE)));
                    asynDeleteConverstaion(1, disableGroupNty.getGroupId());
                } else {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(disableGroupNty.getGroupId(), HandlerMsg.WHAT_GROUP_STOP)));
                }
                status = Messages.MyGroupStatus.GROUP_DISABLED_SELF;
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(disableGroupNty.getGroupId(), HandlerMsg.WHAT_OTHER_DISABLE_GROUP)));
            }

            // The enum's name string, such as "GROUP_DISABLED_SELF", is what gets stored on the
            // row.
            group.setMyGroupStatus(status.name());
            // The same updated object goes into the cache and then the database, so both hold the
            // new status.
            MTDtManager.getDefault().putGroupInfo(group);
            groupDb().addOrUpdateGroup(group);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Builds a Conversation with only its type and recent id set, then hands it with the
     * REQ_DELETEConverstaion processor to CmdWorker.doRequest. It returns true no matter how the
     * request turns out. The caller passes type 1 for the disabled group.
     */
    public boolean asynDeleteConverstaion(Integer recentContactType, String recentContactId) {
        Conversation conversation = new Conversation();
        conversation.setRecentContactType(recentContactType);
        conversation.setRecentId(recentContactId);
        AbstractProcessor processor = (AbstractProcessor) MTCmd.REQ_DELETEConverstaion.getProcessor();
        CmdWorker.doRequest(processor, conversation);
        return true;
    }
}
