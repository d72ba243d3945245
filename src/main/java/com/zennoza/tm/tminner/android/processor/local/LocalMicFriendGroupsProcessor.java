/*
 * Rebuilds the in-memory friend-group lists from the local database, but only when the TCP service
 * reports a connection and MTCoreService reports a successful reconnect; otherwise doRequest does
 * nothing. The rebuild runs on a new thread. For each stored friend group other than type 1, it
 * takes the friend list already held in MTCoreData, swaps each entry's Friend for the database row
 * and refreshes that friend's cache in MTDtManager. The rebuilt list replaces the groups in the
 * shared AllFriendGroupsModel, which is then sent to the mid-level callback and BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.Friend;
import greendao.gen.FriendGroup;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * LocalMicFriendGroupsProcessor:本地数据（好友及分组处理器）
 */
public class LocalMicFriendGroupsProcessor extends AbstractProcessor<String, Void> {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Returns null at once; the rebuild finishes later on its own thread.
     */
    @Override
    public Void doRequest(String req) {
        //TCP已连接且重连成功时，用本地数据库数据刷新内存中的好友分组
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AllFriendGroupsModel model = null;

                    //从本地数据库取数据
                    String userId = req;
                    // The request string is the user id whose stored friend groups are read.
                    List<FriendGroup> groups = friendGroupDb().getAll(userId);

                    List<FriendGroupsModel> groupsModels = new ArrayList<>();

                    // 当前模块的设备打开时，添加设备虚拟分组
                    if (MTDtManager.getDefault().getSdkConfig().isStartDeviceModule) {
                        FriendGroupsModel model4Device = structureDeviceDivide();
                        groupsModels.add(model4Device);
                    }
                    //构造数据model
                    for (FriendGroup group : groups) {
                        // Type 1 groups are left out of the rebuilt list entirely.
                        if (group.getFriendGroupType() == 1L) {
                            logger.debug("ignore stranger friend group ");
                            continue;
                        }
                        FriendGroupsModel groupsModel = new FriendGroupsModel();
                        groupsModel.setFriendGroup(group);
                        List<FriendModel> friendsModels = new ArrayList<>();
                        // Only friends already present in the in-memory group with the same id are
                        // kept. The database refreshes their Friend records but adds no new
                        // members.
                        List<FriendModel> friendsModelsFromServer = MTCoreData.getDefault().getAllFriendGroupsModel()
                                .getGroupByGroupId(group.getFriendGroupId()).getFriendsList();
                        for (FriendModel friendModel : friendsModelsFromServer) {

                            //将数据库好友取出
                            Friend friend = DBHelper.getDefault().getFriendDb().getFriend(userId, friendModel.getFriend().getFriendUserId());
                            // The FriendModel objects taken from MTCoreData are updated in place
                            // and reused in the new list.
                            friendModel.setFriend(friend);
                            friendsModels.add(friendModel);

                            // 增加或更新该好友内存信息缓存
                            MTDtManager.getDefault().addOrUpdateFriendInfoModel(friend.getFriendUserId(), friendModel);
                        }
                        groupsModel.setFriendsList(friendsModels);
                        groupsModels.add(groupsModel);
                    }
                    // The existing shared model is modified rather than replaced, so any holder of
                    // a reference to it sees the new groups too.
                    model = MTCoreData.getDefault().getAllFriendGroupsModel();
                    //替换更新过的内存
                    model.setFriendGroups(groupsModels);

                    // 回调给上层App
                    IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
                    if (midBizNotice != null) {
                        midBizNotice.onPostAllFriendDivide(model);
                    }
                    //把数据抛到app层级
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, model)));
                    logger.info("ContactFragment:将数据抛置app上层");
                }
            }).start();
        }

        return null;
    }

    /**
     * Builds a one-member group for the current user's own device. The group id and the friend's
     * group id are both the user id plus "_device", the friend's user id is the user id itself,
     * and the entry is flagged as a device. For user id "u1", both ids become "u1_device".
     */
    private FriendGroupsModel structureDeviceDivide() {
        FriendGroupsModel model = new FriendGroupsModel();
        FriendGroup group = new FriendGroup();
        group.setUserId(getUserId());
        group.setFriendGroupName("我的设备");
        group.setFriendGroupType(SDKContants.FriendGroupType_device);
        group.setFriendGroupId(getUserId() + "_device"); // 伪造的id
        List<FriendModel> list = new ArrayList<FriendModel>();
        Friend friend = new Friend();
        friend.setFriendGroupId(getUserId() + "_device"); // 伪造的id
        friend.setFriendUserId(getUserId());
        FriendModel friendModel = new FriendModel(friend);
        friendModel.setDevice(true);
        list.add(friendModel);
        model.setFriendGroup(group);
        model.setFriendsList(list);
        return model;
    }
}
