/*
 * Applies a server report that a system message was handled. It looks up the stored Verification
 * by current user, target user and server message id. It then writes the handle result's enum
 * number into its status, saves it, and posts WHAT_UPDATE_VERIFICATION. Exceptions are printed and
 * logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Verification;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspSystemMsgProcessedProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override public void onMessage(TMProtocol pro) throws Throwable {
        try {

            Messages.SystemMsgProcessedRsp rsp = Messages.SystemMsgProcessedRsp.parseFrom(
                pro.getBody());
            printReceived(pro.getHead(), rsp);
            Verification data = DBHelper.getDefault().getVerificationService().getVerificationBySvrMsgId(
                getUserId(), rsp.getTargetUserId(), rsp.getSvrMsgId());
            // A response for a message with no stored record is ignored, with nothing written and
            // nothing posted.
            if (data != null) {
                // The status is set as text built from the enum number, so result number 2 is
                // stored as "2".
                data.setStatus("" + rsp.getHandleResult().getNumber());
                DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), data);

                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                        new MessageModel(HandlerMsg.WHAT_UPDATE_VERIFICATION)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
