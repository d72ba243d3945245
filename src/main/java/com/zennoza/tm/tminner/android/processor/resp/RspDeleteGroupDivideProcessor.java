/*
 * Processes the server's reply to deleting a group divide. It parses the protobuf body and looks
 * the divide id up in the shared AllGroupDivideModel held by MTCoreData. Only when the id is
 * present does it remove the divide from that model, push the updated model to the optional
 * IMidBizNotice listener and to BizRxBus subscribers, and then delete the stored row for the
 * current user. Any exception from parsing or processing is caught and logged, so it never leaves
 * onMessage.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeleteGroupDivideProcessor extends AbstractMessageProcessor {
    private final L logger = new L(getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            Messages.DeleteGroupDivideRsp deleteGroupDivideRsp;
            deleteGroupDivideRsp = Messages.DeleteGroupDivideRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), deleteGroupDivideRsp);
            dealwithProcessor(deleteGroupDivideRsp);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    private void dealwithProcessor(Messages.DeleteGroupDivideRsp deleteGroupDivideRsp) {
        AllGroupDivideModel allGroupDivideModel = MTCoreData.getDefault().getAllGroupDivideModel();
        // The existence check makes an unknown or repeated divide id a no-op. In that case nothing
        // is notified and nothing is deleted from the database.
        if (allGroupDivideModel.isExistGroupDivide(deleteGroupDivideRsp.getGroupDivideId())) {
            allGroupDivideModel.deleteGroupDivide(deleteGroupDivideRsp.getGroupDivideId());
            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllGroupDivide(allGroupDivideModel);
            }
            // Subscribers receive the whole updated model, not just the removed id. The memory
            // change and both notifications come before the database delete, so listeners see the
            // change even if the delete then throws.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new DataModel(HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE,allGroupDivideModel)));
            //db
            groupDivideDb().delete(getUserId(),deleteGroupDivideRsp.getGroupDivideId());
            logger.warn("allGroupDividesvm DeleteGroupDivide is post all data" + deleteGroupDivideRsp.getGroupDivideId());
        }

    }
}
