/*
 * Handles a server notice that a group's avatar changed. It decodes the protobuf body and writes
 * the new head id into the stored group row. It then refreshes the shared group divide model and
 * the data manager's cached group info, and posts two UI events keyed by group id. The storage and
 * cache updates run only when the group exists locally, but both events are posted either way. If
 * decoding or any later step throws, the error is printed and the remaining steps, including the
 * events, are skipped.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Group;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 群组头像变化
 */
public class NtyGroupHeadProcessor extends AbstractMessageProcessor {
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.GroupHeadNty nty = Messages.GroupHeadNty.parseFrom(message.getBody());
            printReceived(message.getHead(), nty);

            String groupId = nty.getGroupId();
            String headId = nty.getHeadId();

            // The lookup is scoped to the current user; a null result means the group is unknown
            // locally, so both guarded blocks below do nothing.
            Group group = DBHelper.getDefault().getGroupService().get(getUserId(), groupId);
            if(GeneralUtils.isNotNull(group)) {
                group.setHeadId(headId);
                groupDb().addOrUpdateGroup(group);
             }

            /**
             * 更新群组信息
             */
            AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
            if(GeneralUtils.isNotNull(group)) {
            // Built from the row already updated above, so it carries the new head id; the group's
            // divide id picks which division of the shared model is updated.
            GroupInfoModel groupInfo2 = new GroupInfoModel(group);
            groupInfo2.setGroupId(groupId);
            allGroupDivideModel.updateGroupInfo(group.getGroupDivideId(), groupId, groupInfo2);

            MTDtManager.getDefault().putGroupInfo(group);
            }

            MTCoreData.getDefault().getAllConversationInfoModel();

            /**
             * 刷新UI
             */
            MessageModel messageModel2 = new MessageModel(groupId, HandlerMsg.WHAT_UPDATE_GROUP_AVATOR);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel2));

            MessageModel messageModel = new MessageModel(groupId, HandlerMsg.WHAT_UPDATE_GROUP_AVATOR_FOR_CONVERSATION);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
