/*
 * Applies one friend group pushed by the server to memory, to listeners and to the database. After
 * parsing, stranger groups are dropped. Otherwise a FriendGroup entity and a FriendGroupsModel are
 * built and filled only with friends already stored locally; each friend is moved to this group
 * and cached in MTDtManager with its status list. The group model is then added to the shared
 * AllFriendGroupsModel from MTCoreData, the registered IMidBizNotice and BizRxBus subscribers are
 * told, and toDB writes the relationships, the friends and the group row last.
 */
package com.zennoza.tm.tminner.android.processor.resp;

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
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Friend;
import greendao.gen.FriendGroup;
import greendao.gen.FriendRelationship;
import com.zennoza.tm.tminner.util.HandlerMsg;

/***
 * 组返回协议
 * 
 */
public class RspFriendGroupProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol data) throws Throwable {
        try {
            Messages.FriendGroupRsp friendRsp = Messages.FriendGroupRsp
                    .parseFrom(data.getBody());
            // Stranger groups are dropped before anything is built, so they never reach memory,
            // listeners or the database.
            if (friendRsp.getFriendGroupType().equals(Messages.FriendGroupType.STRANGER)) {
                logger.debug("ignore strager friend group");
                return;
            }
            dealwithFriendGroupInfo(friendRsp);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithFriendGroupInfo(Messages.FriendGroupRsp rsp) {
        FriendGroup friendGroup = new FriendGroup();
        friendGroup.setUserId(getUserId());
        friendGroup.setFriendGroupId(rsp.getFriendGroupId());
        friendGroup.setFriendGroupName(rsp.getFriendGroupName());
        friendGroup.setFriendGroupType(rsp.getFriendGroupType().getNumber());

        FriendGroupsModel mFriendGroupsModel = new FriendGroupsModel(friendGroup);

        Friend friend = null;
        // Only friends with a local row are kept. The reply carries ids and statuses, while the
        // Friend record is loaded from FriendDb by (current user, friend user id). A friend with
        // no row is skipped here and so is not written by toDB either.
        for (Messages.FriendStatusRsp friendStatusRsp : rsp.getFriendsList()) {
            friend = DBHelper.getDefault().getFriendDb()
                    .getFriend(getUserId(), friendStatusRsp.getFriendUserId());
            if (GeneralUtils.isNull(friend)) {
                continue;
            }
            // The group id is changed on the loaded entity, so the relationship and friend rows
            // saved in toDB carry this group.
            friend.setFriendGroupId(rsp.getFriendGroupId());

            FriendModel mFriendModel2 = new FriendModel(friend);

            mFriendModel2.setStatusList(friendStatusRsp.getStatusList());
            // 放到本地内存中
            MTDtManager.getDefault().addOrUpdateFriendInfoModel(
                    friendStatusRsp.getFriendUserId(), mFriendModel2);
            mFriendGroupsModel.addNewFriend(mFriendModel2);
        }

        AllFriendGroupsModel mAllFriendGroupsModel = MTCoreData.getDefault()
                .getAllFriendGroupsModel();
        // Adds to the shared group list held by MTCoreData, so later processors and the listeners
        // below all see the same object.
        mAllFriendGroupsModel.addFriendGroup(mFriendGroupsModel);

        // The direct callback is optional and skipped when none is registered; the RxBus post
        // below goes out either way.
        IMidBizNotice iBizNotice = MTDtManager.getDefault().getMidBizNotice();
        if (iBizNotice != null) {
            iBizNotice.onPostAllFriendDivide(mAllFriendGroupsModel);
        }
        // 通知业务层
        // 使用RxBus, 对依赖低
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
                        HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, mAllFriendGroupsModel)));

        // 存到数据库中去
        toDB(mFriendGroupsModel, friendGroup);

        if (GeneralUtils.isNull(mAllFriendGroupsModel)
                || GeneralUtils.isNull(mAllFriendGroupsModel.getFriendGroups())) {
            logger.info("friend group is null or list is null");
        }
    }

    /**
     * Writes a FriendRelationship (owner, friend, group) plus the friend itself for each model
     * that has a Friend, then the group row. The group row is written even when the friend list is
     * empty or missing, so an empty group is still stored.
     */
    private void toDB(FriendGroupsModel friendGroupsModel, FriendGroup friendGroup) {
        Friend friend = null;
        FriendRelationship friendRelationship = null;
        if (GeneralUtils.isNotNull(friendGroupsModel.getFriendsList())
                && friendGroupsModel.getFriendsList().size() > 0) {
            for (FriendModel friendModel2 : friendGroupsModel.getFriendsList()) {
                if (friendModel2.getFriend() == null) {
                    continue;
                }
                friend = friendModel2.getFriend();

                // 构建关系来源表
                friendRelationship = new FriendRelationship();
                friendRelationship.setUserId(friend.getUserId());
                friendRelationship.setFriendUserId(friend.getFriendUserId());
                friendRelationship.setFriendGroupId(friend.getFriendGroupId());
                // 存到数据库之中
                friendRelationshipDb().addOrUpdate(friendRelationship);
                friendDb().addOrUpdate(friend);
            }
        }
        friendGroupDb().addOrUpdate(friendGroup);
    }

}
