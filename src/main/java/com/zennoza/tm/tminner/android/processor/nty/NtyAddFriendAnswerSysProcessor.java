/*
 * Applies the other party's answer to a friend request that was stored earlier. The notice is
 * parsed and the matching verification row is found by transaction id. The answer and timestamp
 * are written onto that row, and listeners are told whose verification changed. Any exception
 * inside is caught and printed, so the caller never receives it.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Verification;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 添加好友请求回复处理器
 */
public class NtyAddFriendAnswerSysProcessor extends AbstractMessageProcessor {
    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {

        try {
            Messages.AddFriendAnswerSysNty addFriendAnswerNty = Messages.AddFriendAnswerSysNty
                    .parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), addFriendAnswerNty);

            // The transaction id is the only link between this answer and the stored request. Only
            // rows that the verification service returns as valid for the current user can match.
            Verification db = DBHelper.getDefault().getVerificationService()
                    .getVaildVerificationByUuid(getUserId(), addFriendAnswerNty.getTransactionId());

            // With no matching row the answer is dropped: nothing is written and no event is
            // posted.
            if (db == null) {
                return;
            }

            // The answer enum's numeric value is stored as a decimal string, so number 2 becomes
            // "2".
            db.setStatus(addFriendAnswerNty.getAnswer().getNumber() + "");
            db.setTimestamp(addFriendAnswerNty.getTimestamp());
            // The uuid is set back to the transaction id it was looked up by, so the rewritten row
            // keeps the same key.
            db.setUuid(addFriendAnswerNty.getTransactionId());
            DBHelper.getDefault().getVerificationService().addOrUpdate(getUserId(), db);

            // 发送收到添加好友回复数据通知
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(db.getSrcUserId(),
                    HandlerMsg.WHAT_UPDATE_VERIFICATION)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
