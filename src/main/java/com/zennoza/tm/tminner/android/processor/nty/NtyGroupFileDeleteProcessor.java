/*
 * Handles a notice that group files were deleted. It removes each listed record id from the
 * current user's file table for that group, then posts a file-list refresh event. Errors are
 * printed and logged through logger.e, and super.onMessage is not called.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class NtyGroupFileDeleteProcessor extends AbstractMessageProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.GroupFileDeletedNty groupFileDeleted = Messages.GroupFileDeletedNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), groupFileDeleted);

            String groupId = groupFileDeleted.getGroupId();
            String userId = getUserId();
            List<String> recIds = groupFileDeleted.getRecIdList();
            // A null or empty list skips the loop, but the refresh event is still posted.
            if (recIds != null && recIds.size() > 0) {
                for (String fileId : recIds) {
                    // Each id is deleted with its own call, keyed by user, group and record id.
                    groupFileInfoDb().deleteOne(userId, groupId, fileId);
                }
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUPFILELIST)));
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e.getMessage());
        }
    }
}
