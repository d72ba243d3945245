/*
 * Handles the reply to deleting a friend. The friend leaves its group in the in-memory model, and
 * its stored row is cleared of group, remark and no-disturb. Its status and extended relationship
 * are updated in storage, and two BizRxBus notices carrying the friend's user ID are posted. An
 * exception at any step skips the remaining steps and is only logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * @des   删除朋友的返回消息处理类。
 */
public class RspDeleteFriendProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.DeleteFriendRsp rsp = Messages.DeleteFriendRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            String friendUserId = rsp.getFriendUserId();

            /**
             * 1.删除朋友存储
             */
            dealwithFriendInfo(friendUserId);

            /**
             * 2.更新状态
             */
            friendDb().updateFriendStatus(getUserId(), friendUserId);

            /**
             * 3.删除扩展关系
             */
            friendRelationshipDb().deleteRelationship(MTCoreData.getDefault().getUserid(), rsp.getFriendUserId());
            // Both notices carry the same friend user ID. They are posted only after the storage
            // steps above finished without an exception.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getFriendUserId(), HandlerMsg.WHAT_FRIEND_DELETE)));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getFriendUserId(), HandlerMsg.WHAT_FRIEND_DELETE_FOR_MIC_SUCCESS)));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }

    }

    /**
     * Returns early, touching neither memory nor storage, when the stored friend has no group ID.
     * The steps in onMessage that follow this call still run.
     */
    private void dealwithFriendInfo(String friendUserId) {
        Friend friend = DBHelper.getDefault().getFriendDb().getFriend(getUserId(), friendUserId);
        // This is read before it is cleared below, because the in-memory removal needs the old
        // group ID.
        String oldFriendGroupId = friend.getFriendGroupId();
        if (GeneralUtils.isNull(oldFriendGroupId)) {
            logger.error("friend doesn't got friend group id, friendId:" + friendUserId);
            return;
        }
        AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();

        /**
         * 1.从内存中删除朋友
         */
        allFriendGroupsModel.deleteFriend(friendUserId, oldFriendGroupId);

        /**
         * 2.更新存储中朋友关系
         */
        friend.setFriendGroupId("");
        // The row is kept but reset, with an empty group ID and remark and no-disturb off, then
        // saved through MTDtManager.
        friend.setRemark("");
        friend.setNoDisturb(false);
        MTDtManager.getDefault().addOrUpdateFriendDetail(friend);

        /**
         * 3 更新存储到应表现层
         */
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        // The whole model, not just the removed friend, goes to the listener and is then posted on
        // BizRxBus.
        if (midBizNotice != null) {
            midBizNotice.onPostAllFriendDivide(allFriendGroupsModel);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));

        if (GeneralUtils.isNull(allFriendGroupsModel)
                || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
            logger.info("friend group is null or list is null");
        }
    }
}
