/*
 * Applies a friend's profile change, nickname plus avatar fields, to the cached Friend, its
 * database row and the grouped friend list, then posts update events. Notifications about the
 * current user are ignored entirely, as are users with no cached Friend row.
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
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 用户昵称变化
 *
 */
public class NtyUserInfoProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol request) throws Throwable {
        try {

            Messages.UserInfoNty nty = Messages.UserInfoNty.parseFrom(request.getBody());
            printReceived(request.getHead(), nty);

            String userId = nty.getUserId();
            String selfId = getUserId();

            // Nickname, head id and head type are all overwritten from the notification, so each
            // field takes whatever value the message holds.
            if (!userId.equals(selfId)) {
                Friend dbFriendDetail = MTDtManager.getDefault().findFriendByFriendUserId(nty.getUserId());
                if (null !=dbFriendDetail) {
                    dbFriendDetail.setUserId(getUserId());
                    dbFriendDetail.setFriendUserId(nty.getUserId());
                    dbFriendDetail.setUserHeadId(nty.getUserHeadId());
                    dbFriendDetail.setUserHeadType((long) nty.getUserHeadType().getNumber());
                    dbFriendDetail.setUserNickName(nty.getUserNickName());

                    // The cache update returns the FriendModel sent with the info event; the
                    // database write follows, both before the group checks.
                    FriendModel friendInfoModel = MTDtManager.getDefault().addOrUpdateFriendDetail(dbFriendDetail);
                    friendDb().addOrUpdate(dbFriendDetail);
                    // Sent before the group checks, so it goes out even when the grouped list is
                    // missing; the group update, callback and two later events are then skipped.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_FRIEND_UPDATE_INFO, friendInfoModel)));

                    //divideFriends
                    AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();
                    if (GeneralUtils.isNull(allFriendGroupsModel)){
                        return;
                    }
                    if (GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())){
                        return;
                    }
                    // The group id from the cached row chooses where the model is updated in the
                    // grouped list.
                    allFriendGroupsModel.updateFriend(userId, dbFriendDetail.getFriendGroupId(), friendInfoModel);

                    //callbck for update friendlist status;
                    IMidBizNotice notory = MTDtManager.getDefault().getMidBizNotice();
                    if (notory != null) {
                        notory.onPostAllFriendDivide(allFriendGroupsModel);
                    }
                    //批量同步一下
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));

                    // Posted last, carrying only the friend's user id.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(userId, HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_PERSON)));
                }
            }
        } catch (Exception e) {
            // Errors are logged only; earlier cache and database writes are not undone.
            logger.error(e);
        }
    }

}
