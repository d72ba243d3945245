/*
 * Applies a friend group rename response. dealwithProcessor finds the group with the matching id
 * in the in-memory AllFriendGroupsModel held by MTCoreData, renames it in place and saves it
 * through friendGroupDb. The whole model then goes to the MidBizNotice listener, when one is
 * registered, and is posted on the bus as WHAT_DATA_ALL_FRIEND_DIVDIE. Exceptions from parsing or
 * updating are printed and logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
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

import greendao.gen.FriendGroup;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUpdateFriendGroupNameProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override public void onMessage(TMProtocol pro) throws Throwable {
        try {

            Messages.UpdateFriendGroupNameRsp rsp = Messages.UpdateFriendGroupNameRsp.parseFrom(pro.getBody());
            printReceived(pro.getHead(), rsp);

            dealwithProcessor(rsp);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * This works only from the cached model. If the model or its group list is null, nothing is
     * renamed, saved or posted, and the database row stays as it was.
     */
    private void dealwithProcessor(Messages.UpdateFriendGroupNameRsp rsp) {

        // 1.更新内存中对象
        AllFriendGroupsModel allFriendGroupsModel = MTCoreData.getDefault()
            .getAllFriendGroupsModel();
        if (!GeneralUtils.isNull(allFriendGroupsModel) && !GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
            // 2.遍历
            for (FriendGroupsModel friendGroupsModel : allFriendGroupsModel.getFriendGroups()) {
                FriendGroup friendGroup = friendGroupsModel.getFriendGroup();
                // Entries without a FriendGroup are skipped. The first id match wins and the loop
                // stops, so any later entry with the same id keeps its old name.
                if (GeneralUtils.isNotNull(friendGroup) && friendGroup.getFriendGroupId()
                    .equals(rsp.getFriendGroupId())) {

                    // 3.更新内存+数据库
                    friendGroup.setFriendGroupName(rsp.getNewFriendGroupName());
                    friendGroupDb().addOrUpdate(friendGroup);

                    break;
                }
            }

            // Notices go out even when no group matched, so in that case listeners receive the
            // unchanged model.
            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllFriendDivide(allFriendGroupsModel);
            }

            // 发送修改分组后的通知
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
                HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE, allFriendGroupsModel)));
            if (GeneralUtils.isNull(allFriendGroupsModel) || GeneralUtils.isNull(allFriendGroupsModel.getFriendGroups())) {
                logger.info("friend group is null or list is null");
            }
        }
    }
}
