/*
 * Handles a group user info response by decoding the protobuf body and copying it into a GroupUser
 * row for the logged-in account. The row is saved through groupDb, and a bus notice then carries
 * the responding member's id. Any exception is printed and logged, not rethrown.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupUser;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspSingleGroupUserInfoProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override public void onMessage(TMProtocol pro) throws Throwable {
        try {
            Messages.GroupUserInfoRsp groupUserInfoRsp = Messages.GroupUserInfoRsp.parseFrom(pro.getBody());
            printReceived(pro.getHead(), groupUserInfoRsp);

            GroupUser groupUser = new GroupUser();
            Pb2DbBean.toGroupUser(groupUser, groupUserInfoRsp);
            // This runs after the copy, so the copy cannot replace it. The row is stamped with the
            // logged-in user's id.
            groupUser.setUserId(getUserId());
            groupDb().addOrUpdateGroupUser(groupUser);

            // The payload is the member's user id from the response, not the local user id, paired
            // with WHAT_GROUP_SINGLE_USER.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                new MessageModel(
                    groupUserInfoRsp.getUserId(),
                    HandlerMsg.WHAT_GROUP_SINGLE_USER)));

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
