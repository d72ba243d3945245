/*
 * Rebuilds the order of the cached friend groups from a server response. dowithProcessor starts a
 * new list with a fresh device group for the current user. It then appends the existing groups
 * from the in-memory model in the order of the response's id list. The new list replaces the
 * model's groups, and the model goes to the MidBizNotice listener and is posted as
 * WHAT_DATA_ALL_FRIEND_DIVDIE. Nothing is written to the database here.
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
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import greendao.gen.FriendGroup;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUpdateFriendGroupOrderProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override public void onMessage(TMProtocol pro) throws Throwable {
        try {

            Messages.UpdateFriendGroupOrderRsp rsp = Messages.UpdateFriendGroupOrderRsp.parseFrom(pro.getBody());
            printReceived(pro.getHead(), rsp);

            dowithProcessor(rsp);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dowithProcessor(Messages.UpdateFriendGroupOrderRsp rsp) {
        // 1.更新内存中对象
        AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault()
            .getAllFriendGroupsModel();
        // If no cached model or group list exists, the response is dropped and no notice is sent.
        if (!GeneralUtils.isNull(allFriendGroupsModel) && !GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {

            List<FriendGroupsModel> newFriendGroup = new ArrayList<>();

            // The device group is always first and is built fresh on each call instead of being
            // taken from the cache. Its id is the user id plus "_device", so user id u1 gives
            // u1_device.
            FriendGroupsModel friendGroupsModel = new FriendGroupsModel();
            FriendGroup friendGroup = new FriendGroup();
            friendGroup.setUserId(getUserId());
            friendGroup.setFriendGroupName("我的设备");
            friendGroup.setFriendGroupType(SDKContants.FriendGroupType_device);
            friendGroup.setFriendGroupId(getUserId() + "_device");
            List<FriendModel> friendList = new ArrayList<>();

            // The device group's single entry points back at the current user, is filed under the
            // same device group id, and is marked with setDevice(true).
            Friend friend = new Friend();
            friend.setFriendGroupId(getUserId() + "_device");
            friend.setFriendUserId(getUserId());

            FriendModel friendModel = new FriendModel(friend);
            friendModel.setDevice(true);
            friendList.add(friendModel);
            friendGroupsModel.setFriendGroup(friendGroup);
            friendGroupsModel.setFriendsList(friendList);

            newFriendGroup.add(friendGroupsModel);

            // The response order decides the new order. For example, ids [B, A] with cached groups
            // [A, B, C] yield [device, B, A]. Cached groups whose ids are absent, like C, are
            // dropped, and ids with no cached group are skipped. A repeated id adds the same group
            // twice.
            List<String> newFriendGroupIds = rsp.getNewFriendGroupIdsList();
            for (String friendGroupId : newFriendGroupIds) {
                for (FriendGroupsModel friendGroupsModel1 : allFriendGroupsModel.getFriendGroups()) {
                    FriendGroup friendGroup1 = friendGroupsModel1.getFriendGroup();
                    if (GeneralUtils.isNotNull(friendGroup1) && friendGroup1.getFriendGroupId()
                        .equals(friendGroupId)) {
                        newFriendGroup.add(friendGroupsModel1);
                        break;
                    }
                }
            }

            // 更新内存
            allFriendGroupsModel.setFriendGroups(newFriendGroup);

            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllFriendDivide(allFriendGroupsModel);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
                HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));
            if (GeneralUtils.isNull(allFriendGroupsModel) || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
                logger.info("friend group is null or list is null");
            }
        }
    }
}
