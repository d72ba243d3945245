package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.Friend;
import greendao.gen.FriendGroup;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * LocalFriendGroupsProcessor:本地数据（好友分组及其好友）载入内存并通知上层
 */
public class LocalFriendGroupsProcessor extends AbstractProcessor<String, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String userId) {
        try {
            List<FriendGroupsModel> groupsModels = new ArrayList<>();
            // 当前模块的设备打开时，添加设备虚拟分组
            if (MTDtManager.getDefault().getSdkConfig().isStartDeviceModule) {
                groupsModels.add(structureDeviceDivide(userId));
            }
            for (FriendGroup group : friendGroupDb().getAll(userId)) {
                // 陌生人分组不放入内存
                if (group.getFriendGroupType() == 1L) {
                    continue;
                }
                FriendGroupsModel groupsModel = new FriendGroupsModel(group);
                List<FriendModel> friendModels = new ArrayList<>();
                for (Friend friend : friendDb().getFriendByFriendGroup(userId, group.getFriendGroupId())) {
                    FriendModel friendModel = new FriendModel(friend);
                    friendModels.add(friendModel);
                    MTDtManager.getDefault().addOrUpdateFriendInfoModel(friend.getFriendUserId(), friendModel);
                }
                groupsModel.setFriendsList(friendModels);
                groupsModels.add(groupsModel);
            }
            AllFriendGroupsModel model = MTCoreData.getDefault().getAllFriendGroupsModel();
            model.setFriendGroups(groupsModels);

            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllFriendDivide(model);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, model)));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(userId);
    }

    /**
     * 我的设备: 只有自己一个好友的虚拟分组
     */
    private FriendGroupsModel structureDeviceDivide(String userId) {
        FriendGroup group = new FriendGroup();
        group.setUserId(userId);
        group.setFriendGroupName("我的设备");
        group.setFriendGroupType(SDKContants.FriendGroupType_device);
        group.setFriendGroupId(userId + "_device");
        Friend friend = new Friend();
        friend.setFriendGroupId(userId + "_device");
        friend.setFriendUserId(userId);
        FriendModel friendModel = new FriendModel(friend);
        friendModel.setDevice(true);
        List<FriendModel> list = new ArrayList<>();
        list.add(friendModel);
        FriendGroupsModel model = new FriendGroupsModel(group);
        model.setFriendsList(list);
        return model;
    }
}
