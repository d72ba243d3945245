/*
 * Applies a friend remark change. dowithProcessor loads the friend row from the database, sets the
 * remark and refreshes the detail through MTDtManager. When the in-memory group model exists, it
 * also updates that friend inside the model and writes the remark to the friend table. It then
 * posts five bus notices and informs the MidBizNotice listener, so the friend info, remark, group
 * list and conversation views can all refresh. Exceptions are printed and logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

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

import greendao.gen.Friend;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUpdateFriendRemarkProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol pro) throws Throwable {
        try {
            //更新内存,数据库,通知页面刷新
            Messages.UpdateFriendRemarkRsp rsp = Messages.UpdateFriendRemarkRsp.parseFrom(pro.getBody());
            printReceived(pro.getHead(), rsp);

            getUserId();
            dowithProcessor(rsp.getFriendUserId(), rsp.getNewRemark());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }

    /**
     * The stored friend row is the starting point. If it is not in the database, nothing changes
     * in memory or storage and no notice is posted.
     */
    private void dowithProcessor(String friendUserId, String remark) {
        // 1.更新内存中对象
        Friend f = DBHelper.getDefault().getFriendDb().getFriend(getUserId(), friendUserId);
        if (f != null) {
            f.setUserId(getUserId());
            f.setFriendUserId(friendUserId);
            f.setRemark(remark);
            // The FriendModel returned here is the object placed in the group model and sent with
            // the notices below.
            FriendModel friendModel = MTDtManager.getDefault().addOrUpdateFriendDetail(f);
            AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault().getAllFriendGroupsModel();
            // Without a cached group model or list, MTDtManager has already received the new
            // remark, but the friend table is not written and no notice is posted.
            if (!GeneralUtils.isNull(allFriendGroupsModel) && !GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
                // The row's group id is passed so updateFriend can locate the friend within its
                // group in the cached model.
                allFriendGroupsModel.updateFriend(friendUserId, f.getFriendGroupId(), friendModel);
                friendDb().updateRemark(getUserId(), friendUserId, remark);

                // This notice and the two after it carry different what codes.
                // WHAT_FRIEND_UPDATE_INFO and WHAT_UPDATE_REMARK carry friendModel, while
                // WHAT_UPDATE_FRIENDINFO carries no payload.
                BizRxBus.getDefault()
                        .post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                                new MessageModel(HandlerMsg.WHAT_FRIEND_UPDATE_INFO, friendModel)));

                BizRxBus.getDefault()
                        .post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                                new MessageModel(HandlerMsg.WHAT_UPDATE_FRIENDINFO)));
                BizRxBus.getDefault()
                        .post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                                new MessageModel(HandlerMsg.WHAT_UPDATE_REMARK,
                                        friendModel)));

                // The listener call and the bus post after it both hand over the whole group
                // model, matching what the other friend group processors send.
                IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
                if (midBizNotice != null) {
                    midBizNotice.onPostAllFriendDivide(allFriendGroupsModel);
                }
                BizRxBus.getDefault()
                        .post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                                new DataModel(HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));
                // This notice carries only the friend user id, using the constructor form that
                // takes the id before the what code.
                BizRxBus.getDefault()
                        .post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                                new MessageModel(f.getFriendUserId(), HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_PERSON)));

                if (GeneralUtils.isNull(allFriendGroupsModel) || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
                    logger.info("friend group is null or list is null");
                }
            }
        }
    }
}
