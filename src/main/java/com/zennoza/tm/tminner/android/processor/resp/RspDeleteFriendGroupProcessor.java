/*
 * Handles the reply to deleting a friend group. The group is removed from the in-memory
 * AllFriendGroupsModel and its row is deleted. Each of its friends is moved into a type-0 group,
 * with memory and storage updated for every friend. Afterwards, any registered mid-layer listener
 * and BizRxBus receive the whole model. Parse and processing exceptions are logged and not
 * rethrown.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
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
import greendao.gen.FriendRelationship;

import java.util.Iterator;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeleteFriendGroupProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.DeleteFriendGroupRsp rsp = Messages.DeleteFriendGroupRsp
                    .parseFrom(message.getBody());
            printReceived(message.getHead(), rsp);
            String groupId = rsp.getFriendGroupId();
            dealWithFriendGroupAndMoveallMembers(groupId);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }


    private void dealWithFriendGroupAndMoveallMembers(String groupId) {
        AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();

        // Without a loaded model, nothing is deleted, moved or announced, including the database
        // row.
        if (GeneralUtils.isNull(allFriendGroupsModel)
                || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
            logger.info("friend group is null or list is null");
            return;
        }

        FriendGroupsModel sourceGroup = null;
        FriendGroupsModel desGroup = null;
        // One pass both removes the deleted group through the iterator, which avoids a
        // ConcurrentModificationException, and picks a type-0 group as the destination. If several
        // exist, the one kept is the last type-0 group met before both are found.
        Iterator<FriendGroupsModel> iterGroup = allFriendGroupsModel.getFriendGroups().iterator();
        while (iterGroup.hasNext()) {
            FriendGroupsModel friendGroupsModel = iterGroup.next();
            if (friendGroupsModel.getFriendGroupId().equals(groupId)) {
                sourceGroup = friendGroupsModel;
                iterGroup.remove();
            } else {
                if (friendGroupsModel.getFriendGroupType() == 0) {
                    desGroup = friendGroupsModel;
                }
            }
            // Example: for groups [default of type 0, X, target], the scan goes past X and stops
            // at target, with the default as the destination.
            if (GeneralUtils.isNotNull(sourceGroup) && GeneralUtils.isNotNull(desGroup)) {
                break;
            }
        }
        // This is reached even when no group matched the ID. Then sourceGroup is null and the move
        // does nothing, but the notices below still go out.
        moveToDefaultFriendGroup(desGroup, sourceGroup);
        IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (midBizNotice != null) {
            midBizNotice.onPostAllFriendDivide(allFriendGroupsModel);
        }
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));

        if (GeneralUtils.isNull(allFriendGroupsModel)
                || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
            logger.info("friend group is null or list is null");
            return;
        }

    }

    /**
     * @param desGroup    朋友默认分组。
     * @param sourceGroup 待删除的朋友分组。
     */
    private void moveToDefaultFriendGroup(FriendGroupsModel desGroup,
                                          FriendGroupsModel sourceGroup) {
        // The row is deleted using the owner ID stored on the group model.
        if (GeneralUtils.isNotNull(sourceGroup) && GeneralUtils.isNotNullOrEmpty(sourceGroup.getFriendGroupId())) {
            // 删除分组
            friendGroupDb().delete(sourceGroup.getUserId(), sourceGroup.getFriendGroupId());
        }

        // A group without a friend list has only its row deleted.
        if (GeneralUtils.isNull(sourceGroup) || GeneralUtils.isNull(sourceGroup.getFriendsList())) {
            return;
        }
        for (FriendModel source : sourceGroup.getFriendsList()) {
            Friend sourceEntity = source.getFriend();
            // The Friend entity is changed in place, so the relationship and friend rows written
            // below already carry the destination group ID.
            sourceEntity.setFriendGroupId(desGroup.getFriendGroupId());

            FriendModel des = new FriendModel(sourceEntity);
            // The new FriendModel keeps the source friend's status list, so the move does not lose
            // it.
            des.setStatusList(source.getStatusList());
            MTDtManager.getDefault().addOrUpdateFriendInfoModel(sourceEntity.getFriendUserId(), des);
            desGroup.addNewFriend(des);


            // 数据存储
            final FriendRelationship relationship = new FriendRelationship();
            relationship.setFriendUserId(sourceEntity.getFriendUserId());
            relationship.setFriendGroupId(sourceEntity.getFriendGroupId());
            relationship.setUserId(sourceEntity.getUserId());
            friendRelationshipDb().addOrUpdate(relationship);
            friendDb().addOrUpdate(sourceEntity);
        }
    }

}
