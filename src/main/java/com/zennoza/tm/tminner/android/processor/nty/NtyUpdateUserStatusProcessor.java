/*
 * Keeps a friend's per-device online status current when a status notification arrives. onMessage
 * parses it and ignores changes about the current user. dealwithProcessor swaps the status entry
 * for the reported equipment in the cached friend model and writes the model back through
 * MTDtManager. It then refreshes that friend in the grouped friend list, calls the optional
 * callback and posts the group-list and status events.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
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

import java.util.Iterator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 用户状态变化
 *
 */
public class NtyUpdateUserStatusProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol request) throws Throwable {
        try {

            Messages.UpdateUserStatusNty nty = Messages.UpdateUserStatusNty.parseFrom(request.getBody());
            String userId = nty.getUserId();  //target user id

            // Notifications about the account itself are dropped, so only friends' status lists
            // change here.
            String selfId = getUserId();     //self uid
            if (userId.equals(selfId)) {
                return;
            }
            dealwithProcessor(userId, nty);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * Users missing from the friend cache are ignored. The loop removes at most one entry, the
     * first with matching equipment, then the new status is appended: entries for equipment A and
     * B plus a new status for A give [B, new A].
     */
    private void dealwithProcessor(String userId, Messages.UpdateUserStatusNty nty) {
        FriendModel friendInfoModel = MTDtManager.getDefault().findFriendModelByFriendUid(userId);
        if (GeneralUtils.isNull(friendInfoModel)){
            return;
        }
        List<Messages.EquipmentStatus> status = friendInfoModel.getStatusList();
        Iterator<Messages.EquipmentStatus> iterator = status.iterator();
        while (iterator.hasNext()) {
            Messages.EquipmentStatus item = iterator.next();
            if (item.getEquipment() == nty.getStatus().getEquipment()) {
                iterator.remove();
                break;
            }
        }
        status.add(nty.getStatus());
        friendInfoModel.setStatusList(status);
        MTDtManager.getDefault().addOrUpdateFriendInfoModel(userId, friendInfoModel);

        //divideFriends
        AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();
        Friend dbFriendDetail = friendInfoModel.getFriend();
        // The friend's id and group id come from the cached Friend row, and updateFriend receives
        // the model just written back.
        allFriendGroupsModel.updateFriend(dbFriendDetail.getFriendUserId(), dbFriendDetail.getFriendGroupId(), friendInfoModel);

        //callbck for update friendlist status;
        IMidBizNotice notice =MTDtManager.getDefault().getMidBizNotice();
        // The callback is optional; both bus events below are posted whether or not one is
        // registered.
        if (notice!=null) {
            notice.onPostAllFriendDivide(allFriendGroupsModel);
        }

        //批量同步一下
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));

        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_PERSION_STATUS, friendInfoModel)));
    }

}
