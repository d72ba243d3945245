/*
 * Handles a notice that a user's head pendant changed, storing the pendant type's enum number as a
 * string. For the current user it clears the pending "ChangeHeadPandentReq" timeout, updates the
 * account row and posts a self-success event. For anyone else it updates that friend's row and
 * posts two events, one of them carrying the user id for conversation views. Nothing is caught
 * here, so a parse error propagates and super.onMessage is skipped.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyChangeHeadPandentProcessor extends AbstractMessageProcessor {

    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        Messages.UserPendantNty userPendantNty = Messages.UserPendantNty.parseFrom(tMProtocol.getBody());

        printReceived(tMProtocol.getHead(), userPendantNty);

        String uid = userPendantNty.getUserid();
        // Example: a pendant type whose number is 2 is stored as "2".
        String pandent = userPendantNty.getPendantType().getNumber() + "";
        if (uid.equals(getUserId())) {
            AsynTimeoutChecker.getDefault().removeContent("ChangeHeadPandentReq");
            DBHelper.getDefault().getAccountService().updateHeadPandent(uid, pandent);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CHANGE_SELF_HEADER_PANDENT_SUCCESS)));
        } else {
            // The friend row is addressed by the current user as owner plus the changed user's id.
            DBHelper.getDefault().getFriendDb().updatePandnetType(getUserId(), uid, pandent);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_SUCCESS)));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(uid, HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_SUCCESS_FOR_CONVERSATION)));
        }
        super.onMessage(tMProtocol);
    }
}
