/*
 * Applies avatar changes from the server. For the current user, the account's head id and type are
 * upserted, the returned account goes into MTCoreData, and self-info and head events are posted.
 * For a friend, the cached Friend row is updated in memory and in the database, then the grouped
 * friend list is refreshed and more events are posted. Users with no cached Friend row are
 * ignored.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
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
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import greendao.gen.Friend;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 用户头像变化
 *
 */
public class NtyUserHeadProcessor extends AbstractProcessor {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol request) throws Throwable {
        try {
            Messages.UserHeadNty nty = Messages.UserHeadNty.parseFrom(request.getBody());
            printReceived(request.getHead(), nty);
            String userId = nty.getUserId();
            String selfId = getUserId();
            if (userId.equals(selfId)) {
                // Only the id and head fields are set here; the account returned by addOrUpdate,
                // not this object, is what MTCoreData receives.
                Account account = new Account();
                account.setUserId(userId);
                account.setUserHeadId(nty.getUserHeadId());
                account.setUserHeadType((long) nty.getUserHeadType().getNumber());

                Account updateAccount = DBHelper.getDefault().getAccountService().addOrUpdate(account);

                //update core data;
                MTCoreData.getDefault().updateUserAccount(updateAccount);
                // The self-info is read only after updateUserAccount, and the plain head event
                // follows it.
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.USER_INFO_UPDATA, MTCoreData.getDefault().getSelfInfo()));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_UPDATE_HEAD)));
            } else {
                Friend dbFriendDetail = MTDtManager.getDefault().findFriendByFriendUserId(nty.getUserId());
                if (null != dbFriendDetail) {
                    // Owner and friend ids are set explicitly so the saved row is tied to the
                    // current account and the notified user.
                    dbFriendDetail.setUserId(getUserId());
                    dbFriendDetail.setFriendUserId(nty.getUserId());
                    dbFriendDetail.setUserHeadId(nty.getUserHeadId());
                    dbFriendDetail.setUserHeadType((long) nty.getUserHeadType().getNumber());

                    // The cache update returns the FriendModel used by the events below; the
                    // database row is written right after.
                    FriendModel friendInfoModel = MTDtManager.getDefault().addOrUpdateFriendDetail(dbFriendDetail);
                    friendDb().addOrUpdate(dbFriendDetail);

                    // Sent before the group checks, so it goes out even when the grouped list is
                    // not loaded; the group update, callback and the two later events are skipped
                    // in that case.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_FRIEND_UPDATE_HEAD, friendInfoModel)));

                    //divideFriends
                    AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();
                    if (GeneralUtils.isNull(allFriendGroupsModel)){
                        return;
                    }
                    if (GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())){
                        return;
                    }
                    allFriendGroupsModel.updateFriend(userId, dbFriendDetail.getFriendGroupId(), friendInfoModel);

                    //callbck for update friendlist status;
                    IMidBizNotice notice = MTDtManager.getDefault().getMidBizNotice();
                    if (notice != null) {
                        notice.onPostAllFriendDivide(allFriendGroupsModel);
                    }
                    //批量同步一下
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));

                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(userId, HandlerMsg.WHAT_FRIEND_UPDATE_HEAD_FOR_CONVERSATION)));
                }
            }
        } catch (Exception e) {
            // Errors are only logged; cache and database writes made before the failure stay.
            logger.error(e);
        }
    }

}
