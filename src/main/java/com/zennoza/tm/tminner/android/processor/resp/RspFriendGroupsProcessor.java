/*
 * Rebuilds the whole friend group tree from the server's full group list reply. Under the lock on
 * MTCoreData's AllFriendGroupsModel, dealwithProcessor builds a fresh list of FriendGroupsModel:
 * an optional device group first, then every non-stranger group filled with friends found in
 * FriendDb. It replaces the shared model's list with that result and notifies the IMidBizNotice
 * callback and BizRxBus. After the lock is released, the reply timestamp is stored as a
 * LastTimestamp row and friendGroupDb is reset from the reply's group list. The in-memory tree and
 * the stored groups come from the same reply but are updated in two separate steps.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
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
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import greendao.gen.FriendGroup;
import greendao.gen.LastTimestamp;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 获取好友列表的回执
 * 
 */
public class RspFriendGroupsProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol data) throws Throwable {
        try {
            logger.debug("Enter RspFriendGroupsProcessor");
            Messages.FriendGroupsRsp friendGroupsRsp = Messages.FriendGroupsRsp
                    .parseFrom(data.getBody());
            // 更新组 (under the lock RspFriendInfoProcessor takes, so a friend stored meanwhile is added there)
            synchronized (MTCoreData.getDefault().getAllFriendGroupsModel()) {
                dealwithProcessor(friendGroupsRsp);
            }

            // 写到数据库的更新标注时间段
            LastTimestamp lastTimestamp = new LastTimestamp();
            // The reply timestamp is stored under type code 10002, with the user id as both owner
            // and contact id. It is written only after the in-memory rebuild; if the rebuild
            // throws, neither this row nor the group reset is reached.
            lastTimestamp.setTimestamp(friendGroupsRsp.getTimestamp());
            lastTimestamp.setType(10002L);
            lastTimestamp.setUserId(getUserId());
            lastTimestamp.setContactId(getUserId());
            lastTimestampDb().addOrUpdate(lastTimestamp);

            List<FriendGroup> friendGroups = new ArrayList<FriendGroup>();
            // The reset is fed the reply's raw group list, stranger groups included, not the built
            // models, and the synthetic device group is not passed here.
            friendGroupDb().reset(getUserId(), friendGroupsRsp.getFriendGroupsList());
            logger.debug("Leave RspFriendGroupsProcessor");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 组装好友列表
     * 
     * @param rsp
     */
    private void dealwithProcessor(Messages.FriendGroupsRsp rsp) {
        List<FriendGroupsModel> mFriendGroupsModelList = new ArrayList<FriendGroupsModel>();
        // With the device module on, the synthetic device group is added first, so it sits at
        // index 0 of the list that listeners receive.
        if (MTDtManager.getDefault().getSdkConfig().isStartDeviceModule) {
            // 这里组装设备的组信息
            FriendGroupsModel deviceGroupsModel = structureDeviceDivide();
            mFriendGroupsModelList.add(deviceGroupsModel);
        }
        // Each group gets a new model. Stranger groups are skipped, so a reply holding only
        // stranger groups yields an empty list, or just the device group.
        for (Messages.FriendGroupRsp friendGroupRsp : rsp.getFriendGroupsList()) {
            if (friendGroupRsp.getFriendGroupType().equals(Messages.FriendGroupType.STRANGER)) {
                continue;
            }
            FriendGroupsModel mFriendGroupsModel = new FriendGroupsModel();

            FriendGroup friendGroup = new FriendGroup();
            friendGroup.setUserId(getUserId());
            friendGroup.setFriendGroupName(friendGroupRsp.getFriendGroupName());
            friendGroup.setFriendGroupType(friendGroupRsp.getFriendGroupType().getNumber());
            friendGroup.setFriendGroupId(friendGroupRsp.getFriendGroupId());
            mFriendGroupsModel.setFriendGroup(friendGroup);

            List<FriendModel> mFriendModelList = new ArrayList<FriendModel>();
            Friend friend = null;

            // Friends without a local row are skipped, so a group can end up with an empty list.
            // The new group id is set on the loaded entity and cached in memory only; this class
            // writes no Friend row.
            for (Messages.FriendStatusRsp friendStatusRsp : friendGroupRsp.getFriendsList()) {
                friend = DBHelper.getDefault().getFriendDb()
                        .getFriend(getUserId(), friendStatusRsp.getFriendUserId());
                if (GeneralUtils.isNull(friend)) {
                    continue;
                }
                friend.setFriendGroupId(friendGroupRsp.getFriendGroupId());

                FriendModel mFriendModel = new FriendModel(friend);

                mFriendModel.setStatusList(friendStatusRsp.getStatusList());
                // 放到本地内存中
                MTDtManager.getDefault().addOrUpdateFriendInfoModel(friend.getFriendUserId(),
                        mFriendModel);
                mFriendModelList.add(mFriendModel);
            }
            mFriendGroupsModel.setFriendsList(mFriendModelList);
            mFriendGroupsModelList.add(mFriendGroupsModel);

        }

        AllFriendGroupsModel mAllFriendGroupsModel = MTCoreData.getDefault()
                .getAllFriendGroupsModel();
        // The shared model's list is replaced as a whole, so a group added earlier, e.g. by a
        // single-group reply, is gone unless it is also in this reply.
        mAllFriendGroupsModel.setFriendGroups(mFriendGroupsModelList);

        IMidBizNotice iBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (iBizNotice != null) {
            iBizNotice.onPostAllFriendDivide(mAllFriendGroupsModel);
        }
        // 通知业务层
        // 使用RxBus, 对依赖低
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
                        HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, mAllFriendGroupsModel)));
        // A second notice follows the group event above and tells subscribers that friend info was
        // refreshed as a whole.
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_FRIEND_INFO_UPDATE_COMPANY_ALL)));

        if (GeneralUtils.isNull(mAllFriendGroupsModel)
                || GeneralUtils.isNull(mAllFriendGroupsModel.getFriendGroups())) {
            logger.info("friend group is null or list is null");
        }

    }

    /**
     * 组建 设备信息
     * 
     */
    private FriendGroupsModel structureDeviceDivide() {
        // Builds a group for the user's own devices. Its id is the user id plus "_device" (user
        // "u1" gives "u1_device"), and its only member is a Friend whose friend user id is the
        // current user, flagged as a device. It exists in memory only; this class stores no row
        // for it.
        FriendGroupsModel deviceGroupsModel = new FriendGroupsModel();
        FriendGroup friendGroup1 = new FriendGroup();
        friendGroup1.setUserId(getUserId());
        friendGroup1.setFriendGroupName("我的设备");
        friendGroup1.setFriendGroupType(SDKContants.FriendGroupType_device);
        friendGroup1.setFriendGroupId(getUserId() + "_device");
        List<FriendModel> deviceFriendsList = new ArrayList<FriendModel>();
        Friend deviceFriend = new Friend();
        deviceFriend.setFriendGroupId(getUserId() + "_device");
        deviceFriend.setFriendUserId(getUserId());
        FriendModel deviceModel = new FriendModel(deviceFriend);
        deviceModel.setDevice(true);
        deviceFriendsList.add(deviceModel);
        deviceGroupsModel.setFriendGroup(friendGroup1);
        deviceGroupsModel.setFriendsList(deviceFriendsList);
        return deviceGroupsModel;
    }

}
